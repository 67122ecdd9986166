package com.midenex.http.fragments;

import androidx.fragment.app.Fragment;

import com.midenex.http.activities.BaseRequestActivity;

/**
 * Fragment that can hold the shared progress dialog of a BaseRequestActivity. While it holds it,
 * it is registered with the activity, which calls pauseRequest when that dialog is cancelled.
 */
public abstract class BaseRequestActivityFragment extends Fragment {

    /**
     * Stops the running request. Called by the activity for every registered fragment, also after
     * the activity has reset its own request count (onPause), so it must not call requestEnd.
     */
    public abstract void pauseRequest();

    /**
     * Shows the host's progress dialog and registers this fragment; false when the host is not a
     * BaseRequestActivity.
     */
    protected boolean activityRequestBegin() {
        if (!(getActivity() instanceof BaseRequestActivity)) {
            return false;
        }
        BaseRequestActivity activity = (BaseRequestActivity) getActivity();
        // Registered before the dialog is shown, so cancelling that dialog already reaches this
        // fragment.
        activity.attach(this);
        activity.requestBegin(false);
        return true;
    }

    /**
     * The host must be a BaseRequestActivity, so call this only after activityRequestBegin
     * returned true. Otherwise the cast throws ClassCastException.
     */
    protected void activityRequestEnd() {
        ((BaseRequestActivity) getActivity()).requestEnd(false);
    }

    /**
     * Unregisters here rather than in pauseRequest, because the activity calls pauseRequest while
     * iterating its list.
     */
    @Override
    public void onDetach() {
        // Checked because a fragment can sit in another activity, where it was never registered.
        if (getActivity() instanceof BaseRequestActivity) {
            ((BaseRequestActivity) getActivity()).detach(this);
        }
        super.onDetach();
    }
}
