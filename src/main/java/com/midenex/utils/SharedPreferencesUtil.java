/*
 * Stores app settings and session values in the default SharedPreferences of the context from
 * ApplicationContextProvider. Typed getters and setters pair fixed keys with defaults. Every write
 * goes through setProperty or removeProperty and is committed at once. setVersion can wipe the
 * whole store when a newer version number arrives.
 */
package com.midenex.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.midenex.http.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

public class SharedPreferencesUtil {
	
	private static final String USER_STATE="isLoggedOutUser";
	private static final String VERSION="VERSION";
	private static final String USER_TOKEN="USER_TOKEN";
	private static final String LAST_DB_UPDATE="LAST_DB_UPDATE";
	private static final String DOWNLOAD_VIA_WIFI="DOWNLOAD_VIA_WIFI";
    private static final String REMINDER_NOTIFICATIONS="REMINDER_NOTIFICATIONS";
	private static final String CHANNEL="CHANNEL";
	private static final String WEBCAST="WEBCAST";
	
	
	/**
	 * Chooses the typed put by the exact runtime class of value, which therefore must not be null.
	 * Any other type, Double for instance, is stored as its toString, so 1.5 is saved as the
	 * string "1.5" and must be read back with getString.
	 */
	public static void setProperty(String key,Object value){
		Class<? extends Object> clazz=value.getClass();
		final Editor editor=PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).edit();
		if (clazz.equals(Boolean.class))
			editor.putBoolean(key, (Boolean) value);
		else if (clazz.equals(Float.class))
			editor.putFloat(key, (Float) value);
		else if (clazz.equals(Integer.class))
			editor.putInt(key, (Integer) value);
		else if (clazz.equals(Long.class))
			editor.putLong(key, (Long) value);
		else if (clazz.equals(String.class))
			editor.putString(key, (String) value);
		else
			editor.putString(key, value.toString());
		// commit writes synchronously on the calling thread, so the value is persisted when this
		// returns.
		editor.commit();
	}
	
	private static void removeProperty(String key){
		final Editor editor=PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).edit();
		editor.remove(key);
		editor.commit();
	}
	
	public static int getVersion(){
		// Returns -1 when no version has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getInt(VERSION, -1);
	}
	
	public static void setVersion(int version){
		// Clears every stored key, login token and settings included, when the stored version is
		// below the new one. With 3 stored, setVersion(4) wipes and setVersion(4) again does not;
		// on first run the stored -1 is below any non-negative version.
		if (getVersion()<version){
            SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
			Map<String, ?> data=sharedPreferences.getAll();
            if (data!=null){
                Iterator<String> keys= data.keySet().iterator();
                Editor edit=sharedPreferences.edit();
                String key;
                while (keys.hasNext()){
                    key=keys.next();
                    edit.remove(key);
                }
                edit.commit();
                LogUtil.log("All DATA deleted!");
            }
        }
		// Written after the wipe so the new version survives it, and also written when no wipe
		// happened.
		setProperty(VERSION, version);
	}
	
	public static void removeVersion(){
		removeProperty(VERSION); 
	}
	
	public static boolean getUserState(){
		// Defaults to false when never set; otherwise it returns whatever setUserState was given
		// as logout.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getBoolean(USER_STATE, false);
	}
	
	public static void setUserState(boolean logout){
		setProperty(USER_STATE, logout);
	}
	
	public static String getUserToken(){
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getString(USER_TOKEN, null);
	}
	
	public static void setUserToken(String token){
		setProperty(USER_TOKEN, token);
	}
	
	/**
	 * Uses the caller's key directly, so cacheKey shares the namespace with the fixed keys above.
	 */
	public static void setCacheExpiry(String cacheKey,long dateExpiry){
		setProperty(cacheKey, dateExpiry);
	}
	
	public static long getCacheExpiry(String cacheKey){
		// Returns 0 when no expiry was stored for this key.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getLong(cacheKey,0L);
	}
	
	public static void removeUserToken(){
		removeProperty(USER_TOKEN);
	}
	
	public static boolean getDownloadViaWiFi(){
		// Defaults to true when the user has not chosen, as does the reminder setting below.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getBoolean(DOWNLOAD_VIA_WIFI, true);
	}
	
	public static void setDownloadViaWiFi(boolean value){
		setProperty(DOWNLOAD_VIA_WIFI, value);
	}

    public static boolean getReminderNotifications(){
        return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getBoolean(REMINDER_NOTIFICATIONS, true);
    }

    public static void setReminderNotifications(boolean value){
        setProperty(REMINDER_NOTIFICATIONS, value);
    }
	
	public static void removeDownloadViaWiFi(){
		removeProperty(DOWNLOAD_VIA_WIFI);
	}

	public static String getChannel(){
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getString(CHANNEL, null);
	}

	public static void setChannel(String channel){
		setProperty(CHANNEL, channel);
	}
	
	public static void removeChannel(){
		removeProperty(CHANNEL);
	}

	public static String getWebcast(){
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getString(WEBCAST, null);
	}

	public static void setWebcast(String webcast){
		setProperty(WEBCAST, webcast);
	}
	
	public static void removeWebcast(){
		removeProperty(WEBCAST);
	}
	
	public static long getLastDBUpdate(){
		// Returns -1 when no update has been recorded.
		return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).getLong(LAST_DB_UPDATE, -1);
	}

	public static void setLastDBUpdate(long millis){
		setProperty(LAST_DB_UPDATE, millis);
	}
}
