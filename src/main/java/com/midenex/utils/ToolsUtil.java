/*
 * Splits second counts into clock parts, formats minute counts for display and checks whether the
 * device has a connected network.
 */
package com.midenex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.midenex.http.utils.LogUtil;

import java.util.concurrent.TimeUnit;

public class ToolsUtil {

	private  ToolsUtil(){
		
	}

	public static int[] splitToComponentTimes(int seconds)
	{
	    // Integer division splits 3725 seconds into 1 hour, 2 minutes and 5 seconds.
	    int hours = seconds / 3600;
	    int minutes =  (seconds - (hours  * 3600)) / 60;
	    int remainseconds = seconds - (hours *3600) -  (minutes * 60);


		return new int[]{hours,minutes,remainseconds};
	}
	
	public static long[] splitToComponentTimes(long longV)
	{
	    // The long is narrowed to int first, then split with the same arithmetic as the int
	    // version.
	    int seconds=Long.valueOf(longV).intValue();
	    long hours = seconds / 3600;
	    long minutes =  (seconds - (hours  * 3600)) / 60;
	    long remainseconds = seconds - (hours *3600) -  (minutes * 60);


		return new long[]{hours,minutes,remainseconds};
	}
	
	public static long[] toConvertTime(long seconds){
	
		// 125 seconds gives {2, 5}, the shape formatTimeInStrings reads.
		long min = TimeUnit.SECONDS.toMinutes(seconds);
		long sec = seconds - TimeUnit.MINUTES.toSeconds(min);
		
		return new long[] {min, sec};
		
	}		

	public static boolean isNetworkAvailable(Context context) {
		if (context==null) return false;
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    try
	    {
	    	NetworkInfo ni = cm.getActiveNetworkInfo();
	    	// Counts only an active network whose detailed state is CONNECTED; states such as
	    	// connecting give false.
	    	if(ni != null && ni.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
	    		return true;
	    }
	    catch(Exception e)
	    {
	    	LogUtil.log("isNetWorkAvailable","Newtwork error");
	    }
	    return false;
	}
		  
	public static String formatTimeInStrings(long [] timel){
		StringBuilder sb=new StringBuilder();
		
		// Expects {minutes, seconds} and rounds up to whole minutes: {2, 5} gives "3m ", {2, 0}
		// gives "2m ", and zero minutes always shows "1m ". The result keeps a trailing space.
		if (timel[0] != 0){
		    sb.append(timel[1] > 0 ? (timel[0] + 1) : timel[0]);
		    sb.append("m ");
		}else{
			sb.append("1m ");
		}
		
		return String.valueOf(sb);
	
	}
	
	
}
