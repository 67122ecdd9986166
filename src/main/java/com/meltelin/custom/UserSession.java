/*
 * Keeps the signed-in user and loose string values in the app's default SharedPreferences, using
 * the context from ApplicationContextProvider. saveUser stores a UserDetails as JSON under the
 * "User" key, and getExistingUser parses it back field by field, so the keys written by toJSON
 * must match the ones read there. reisterUserWithIntercom hands a user's identity, name and email
 * to the Intercom SDK.
 */
package com.meltelin.custom;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meltelin.http.model.UserDetails;
import com.midenex.utils.ApplicationContextProvider;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import org.json.JSONObject;

public class UserSession {

	public static final String PREF_USER_KEY = "User";
	

	/**
	 * Writes with commit(), which saves synchronously on the calling thread; its success flag is
	 * ignored.
	 */
	public static void mapSession(String name,String value){
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.putString(name, value);
		 edit.commit();
	}

	@SuppressWarnings("deprecation")
	public static void saveUser(UserDetails user){
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		 SharedPreferences.Editor edit = prefs.edit();
		 // Putting null for a key removes it from SharedPreferences, so saving a null user clears
		 // the stored one.
		 edit.putString(PREF_USER_KEY, user == null?null:user.toJSON());
		 edit.commit();
	}
	
	@SuppressWarnings("deprecation")
	public static UserDetails getExistingUser(){
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		 String userJSON = prefs.getString(PREF_USER_KEY, null);
		 UserDetails user = new UserDetails();
		 // When nothing is stored or the JSON can't be parsed, the exception is swallowed, so
		 // callers get an empty UserDetails and never null. optString fills any missing key with
		 // an empty string.
		 try{
			 JSONObject object = new JSONObject(userJSON);
			 user.setFirstName(object.optString("fname"));
			 user.setLastName(object.optString("lname"));
			 user.setTimeZone(object.optString("timeZone"));
			 user.setEmailAddress(object.optString("emailAddress"));
			 user.setExternalId(object.optString("externalID"));
			 user.setExternalIDv2(object.optString("externalIdV2"));
		 }catch(Exception e){
		}
		 return user;
	}
	
	public static void removeTag(String tag){
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.remove(getTag(tag));
		 edit.commit();
	}
	
	public static String getTag(String key){
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		 // Returns an empty string, not null, when the key is absent.
		 return prefs.getString(key,"");
	}

	public static void reisterUserWithIntercom(UserDetails user){
		UserAttributes attributes = new UserAttributes.Builder().withName(user.getFirstName() + " " +user.getLastName()).withEmail(user.getEmailAddress()).build();
		// The user is registered by the v2 external ID before the attributes are sent, so the name
		// and email apply to that identified user.
		Intercom.client().registerIdentifiedUser(Registration.create().withUserId(user.getExternalIDv2()));
		Intercom.client().updateUser(attributes);
	}


	
}
