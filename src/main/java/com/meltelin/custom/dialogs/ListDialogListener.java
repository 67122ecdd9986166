/*
 * Callback that receives the dialog and the zero-based index of the tapped item.
 */
package com.meltelin.custom.dialogs;

import android.content.DialogInterface;

public interface ListDialogListener {

	void itemsSelected(DialogInterface dialog, int which);
	
	
}
