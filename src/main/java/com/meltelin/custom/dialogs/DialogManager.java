/*
 * Builds ready-made alert dialogs telling the user a video can't be played. Both show(Context)
 * methods build the same TwoButtonDialog with a single Close action. showDialog builds a plain
 * AlertDialog on the application context, which has no activity window, so it must display it as
 * an overlay window.
 */
package com.meltelin.custom.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.meltelin.App;
import com.meltelin.R;

public class DialogManager {
	
	public static class MediaNotSupportedDialog{

		public static void show(Context context){
			// The empty negative label leaves only the Close button visible. Close cancels the
			// dialog, which calls the empty onCancel below.
			TwoButtonDialog dialog = new TwoButtonDialog(context, "Warning", context.getString(R.string.this_vide_can_t_be_playes), "Close", "");
			dialog.setListener(new TwoButtonDialogListener() {
				
				@Override
				public void positiveButton(TwoButtonDialog dialog) {
					dialog.cancel();
				}
				
				@Override
				public void onCancel(TwoButtonDialog dialog) {
				}
				
				@Override
				public void negativeButton(TwoButtonDialog dialog) {
				}
			});
			dialog.show();
		}
	}
	
	public static class VideoErrorDialog {
		
		public static void show(Context context) {
			TwoButtonDialog dialog = new TwoButtonDialog(context, "Warning", context.getString(R.string.this_vide_can_t_be_playes), "Close", "");
			dialog.setListener(new TwoButtonDialogListener() {

				@Override
				public void positiveButton(TwoButtonDialog dialog) {
					dialog.cancel();
					
				}
				
				@Override
				public void onCancel(TwoButtonDialog dialog) {
				}
				
				@Override
				public void negativeButton(TwoButtonDialog dialog) {
				}
			});
			dialog.show();
		}
		
		public static void showDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(App.getContext());
			builder.setTitle("MelteLin");
	        builder.setMessage(App.getContext().getString(R.string.this_vide_can_t_be_playes));
	        // Back and outside touches don't close it, so the Ok button is the only way out.
	        builder.setCancelable(false);
	        builder.setNeutralButton("Ok",  new DialogInterface.OnClickListener() {
			    
		        @Override
			    public void onClick(DialogInterface dialog, int id) {
	 	           dialog.dismiss();
			    }
			});
	        // From Android M an overlay window needs the draw-over-other-apps permission; without
	        // it the dialog is silently not shown.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(App.getContext())) {
	        	return;
	        }
	        AlertDialog alert = builder.create();
	        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O; older versions use
	        // TYPE_SYSTEM_ALERT.
	        alert.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
	        		? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
	        		: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alert.show();
		}
	}
	
}
