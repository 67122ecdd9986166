package com.meltelin.db.model;

parcelable Cast;
