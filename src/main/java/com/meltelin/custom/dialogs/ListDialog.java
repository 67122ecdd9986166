/*
 * Wraps an AlertDialog that lists the given strings and reports the index of the tapped item to a
 * ListDialogListener.
 */
package com.meltelin.custom.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

public class ListDialog  extends RelativeLayout{


	private AlertDialog alert;
	private ListDialogListener listener;

	public ListDialog(Context context, String title,String... items) {
		super(context);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		for(String item: items){
			arrayAdapter.add(item);
		}
		// The listener is read at click time, so it may be set after construction. With no
		// listener, a tap only closes the list.
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int position ) {
				if(listener != null){
					listener.itemsSelected(dialog, position);
				}
			}
		});
		// The builder flag is overridden right after create, so the finished dialog can be
		// cancelled with back or an outside touch.
		alert = builder.setCancelable(false).create();
		alert.setCancelable(true);
	}

	public void show() {
		this.alert.show();
	}
	
	public void cancel() {
		this.alert.cancel();
	}

	public ListDialogListener getListener() {
		return listener;
	}

	public void setListener(ListDialogListener listener) {
		this.listener = listener;
	}
}
