/*
 * Callbacks from TwoButtonDialog; each one is passed the wrapper, not the underlying AlertDialog.
 */
package com.meltelin.custom.dialogs;

public interface TwoButtonDialogListener {

	void positiveButton(TwoButtonDialog dialog);
	void negativeButton(TwoButtonDialog dialog);
    void onCancel(TwoButtonDialog dialog);
	
}
