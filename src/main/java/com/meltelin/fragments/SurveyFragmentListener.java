/*
 * Empty marker type that SurveyFragment requires its host activity to implement.
 */
package com.meltelin.fragments;

public interface SurveyFragmentListener {

}
