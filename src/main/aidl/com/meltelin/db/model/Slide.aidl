package com.meltelin.db.model;

parcelable Slide;
