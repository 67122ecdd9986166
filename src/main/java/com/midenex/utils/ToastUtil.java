/*
 * Shows toasts from anywhere using the context held by ApplicationContextProvider. Each takes
 * either a string resource id or literal text, and places it by default, centred on screen, or at
 * the top centred horizontally. Duration is passed straight to Toast.makeText, so it takes
 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.midenex.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	private ToastUtil(){
		
	}
	
	public static final void show(int res,int duration){
		final Context context=ApplicationContextProvider.getContext();
		Toast.makeText(context,res,duration).show();
	}
	
	public static final void show(String text,int duration){
		final Context context=ApplicationContextProvider.getContext();
		Toast.makeText(context,text,duration).show();
	}
	
	public static final void showMiddle(int res,int duration){
		final Context context=ApplicationContextProvider.getContext();
		Toast toast=Toast.makeText(context,res,duration);
		// Zero offsets place the toast exactly at the centre of the screen.
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}
	
	public static final void showMiddle(String text,int duration){
		final Context context=ApplicationContextProvider.getContext();
		Toast toast=Toast.makeText(context,text,duration);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}
	
	public static final void showTop(int res,int duration){
		final Context context=ApplicationContextProvider.getContext();
		Toast toast=Toast.makeText(context,res,duration);
		// Combines flags to pin the toast to the top edge while keeping it horizontally centred.
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,0);
		toast.show();
	}
	
	public static final void showTop(String text,int duration){
		final Context context=ApplicationContextProvider.getContext();
		Toast toast=Toast.makeText(context,text,duration);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,0);
		toast.show();
	}
	
}
