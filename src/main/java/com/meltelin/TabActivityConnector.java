/*
 * Declares what a tab-hosting activity offers its fragments: its fragment manager, control of the
 * title and title bar, the settings and share buttons, toolbar side texts and starting the
 * download service.
 */
package com.meltelin;

import android.view.View;

import androidx.fragment.app.FragmentManager;

public interface TabActivityConnector {
    FragmentManager getTabFragmentManager();
    void setActivityTitle(int resId);
    void setActivityTitle(String resName);
    void showSettings();
    void hideSettings();
    void showShareSettings();
    void hideShareSettings();
    void setOnShareClickListner(View.OnClickListener onClickListener);
    void setLeftText(String msg);
    void setRightText(String msg);
    void hideTitlebar();
    void showTitlebar();
    void initializeDownloadService();
}
