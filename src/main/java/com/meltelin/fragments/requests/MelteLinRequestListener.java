package com.meltelin.fragments.requests;

/**
 * Every activity hosting a MelteLinRequestFragment must implement this, as onAttach checks.
 */
public interface MelteLinRequestListener {
    void notLoggedUser(MelteLinRequestFragment melteLinRequestFragment);

    void accountNotEnabled(MelteLinRequestFragment melteLinRequestFragment, String tag, String subject);
}
