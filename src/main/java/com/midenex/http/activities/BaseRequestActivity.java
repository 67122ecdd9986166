/*
 * Shows a translucent dialog that blocks the screen while requests run, counting nested
 * requestBegin and requestEnd calls in progresses. The dialog shows when the count rises above
 * zero and is canceled when it falls back to zero. Fragments register with attach and detach;
 * every dialog cancel pauses each registered fragment's request, and a cancel by the user also
 * resets the count and calls requestsCancaledByUser. onCreate is final, so subclasses set up in
 * onCreation.
 */
package com.midenex.http.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.midenex.http.fragments.BaseRequestActivityFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequestActivity
	extends FragmentActivity
{
	private static final String	ARG_FROM_STATE	= "ARG_FROM_STATE";

	private Dialog				pd;
	private int					progresses		= 0;
	private List<BaseRequestActivityFragment> requests = new ArrayList<BaseRequestActivityFragment>();
	/**
	 * True only while the dialog is showing, and cleared before each cancel made by the code, so
	 * onCancel can tell the user's cancel apart from the code's own.
	 */
	private boolean isCanceledByUser;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean fromState = savedInstanceState != null;

		onCreation(savedInstanceState, fromState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		//adding ARG_FROM_STATE argument
		outState.putBoolean(ARG_FROM_STATE, true);
	}

	protected void onCreation(Bundle savedInstanceState, boolean fromState)
	{

	}

	public void attach(BaseRequestActivityFragment requestFragment)
	{
		synchronized (this)
		{
			requests.add(requestFragment);
		}
	}

	public void detach(BaseRequestActivityFragment requestFragment)
	{
		synchronized (this)
		{
			requests.remove(requestFragment);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// progresses is above zero only after requestProgress has created pd, so the short-circuit
		// keeps pd non-null here.
		if ((progresses > 0) && pd.isShowing())
		{
			progresses = 0;
			isCanceledByUser = false;
			pd.cancel();
		}
	}

	protected abstract int getRequestLayoutRes();

	public void requestBegin(boolean cancelable)
	{
		requestProgress(true, cancelable);
	}

	public void requestEnd(boolean cancelable)
	{
		requestProgress(false, cancelable);
	}

	public void requestProgress(boolean beginOrEnd, boolean cancelable)
	{
		if (pd == null)
		{
			pd = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			pd.setContentView(getRequestLayoutRes());
			// The dialog is built once, so only the cancelable value of the first call takes
			// effect.
			pd.setCancelable(cancelable);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				private boolean canceledByUser;

				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Locks the same monitor as attach and detach, so the fragment list cannot
					// change during the loop.
					synchronized (BaseRequestActivity.this)
					{
						canceledByUser = isCanceledByUser;

						for (BaseRequestActivityFragment fragment : requests)
						{
							fragment.pauseRequest();
						}

						if (canceledByUser)
						{
							progresses = 0;
							requestsCancaledByUser();
						}
					}
				}
			});
		}

		if (beginOrEnd)
		{
			progresses++;
		}
		else
		{
			progresses--;
		}

		// For begin, begin, end, the count goes 1, 2, 1 and the dialog stays up; the last end
		// brings it to 0 and cancels it. An end with no matching begin makes the count negative,
		// and then neither branch runs.
		if ((progresses > 0) && (!pd.isShowing()))
		{
			pd.show();

			isCanceledByUser = true;
		}
		else if (progresses == 0)
		{
			isCanceledByUser = false;

			pd.cancel();
		}
	}

	public void requestsCancaledByUser()
	{
		// Override in sub classes
	}
}
