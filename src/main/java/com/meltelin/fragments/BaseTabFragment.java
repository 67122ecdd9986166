/*
 * Base fragment that gives empty defaults for the RefreshListener callbacks, so subclasses
 * override only the ones they need. It creates a RefreshReceiver with itself as listener on each
 * resume and unregisters it on pause, so refresh callbacks arrive only while it is resumed.
 * getTabActivityConnector casts the host activity, so the host must implement
 * TabActivityConnector.
 */
package com.meltelin.fragments;

import androidx.fragment.app.Fragment;

import com.meltelin.TabActivityConnector;
import com.meltelin.receivers.RefreshListener;
import com.meltelin.receivers.RefreshReceiver;

public abstract class BaseTabFragment extends Fragment implements RefreshListener {

    private RefreshReceiver receiver;

    protected final TabActivityConnector getTabActivityConnector() {
        return (TabActivityConnector) getActivity();
    }

    public BaseTabFragment() {
        super();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void leftControlPressed() {
    }

    @Override
    public void rightControlPressed() {
    }

    @Override
    public void taskShare() {
    }

    @Override
    public void taskDownloaded() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            receiver = RefreshReceiver.generateReceiver(getActivity(), 1, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            receiver.unregister(getActivity());
        }
    }
}
