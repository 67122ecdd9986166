package com.meltelin.Helper;

/**
 * Lets a fragment consume the back press before the hosting screen handles it.
 */
public interface OnBackPressedListener {
    // Return true if you handled click in your fragment
    boolean onBackPressed();
}
