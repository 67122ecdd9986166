/*
 * Wraps an AlertDialog with a title, a message and positive and negative buttons. Button clicks
 * and cancellation are forwarded to one TwoButtonDialogListener, which can be set at any time
 * before the user acts.
 */
package com.meltelin.custom.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TwoButtonDialog {

	private AlertDialog alert;
	private TwoButtonDialogListener listener;

	public TwoButtonDialog(Context context, String title, String message,String positive,String negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
	
		// The dialog is created non-cancelable and made cancelable again below. Back and outside
		// touches therefore cancel it unless setCancelable(false) is called.
		alert = builder.setCancelable(false).create();
			
		alert.setButton(AlertDialog.BUTTON_POSITIVE,positive, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				if(listener != null){
					listener.positiveButton(TwoButtonDialog.this);
				}
			}
		});
		
		alert.setButton(AlertDialog.BUTTON_NEGATIVE,negative, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				if(listener != null){
					listener.negativeButton(TwoButtonDialog.this);
				}
			}
		});
		
		alert.setCancelable(true);
		
		// Fires for back, for an outside touch and for cancel() below. A listener that calls
		// cancel() from a button therefore also receives onCancel.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(listener != null){
					listener.onCancel(TwoButtonDialog.this);
				}
			}
		});
	}

	public void show() {
		this.alert.show();
	}
	
	public boolean isShowing(){
		return alert.isShowing();
	}
	
	public void cancel() {
		this.alert.cancel();
	}

	public void setCancelable(boolean flag){
		alert.setCancelable(flag);
	}
	
	public TwoButtonDialogListener getListener() {
		return listener;
	}

	public void setListener(TwoButtonDialogListener listener) {
		this.listener = listener;
	}
}
