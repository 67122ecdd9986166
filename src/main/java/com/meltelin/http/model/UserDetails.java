/*
 * Plain holder of the user's profile strings with getters and setters, turned into one JSON object
 * string by toJSON.
 */
package com.meltelin.http.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as kept in SharedPreferences by UserSession, which reads back the keys
 * written by toJSON.
 */
public class UserDetails {

	private String firstName;
	private String lastName;
	private String timeZone;
	private String emailAddress;
	private String externalId;
	private String externalIDv2;

	/**
	 * Null fields are left out, so UserSession reads them back as "".
	 */
	public String toJSON() {
		JSONObject object = new JSONObject();
		try {
			// The JSON keys differ from the field names (fname, lname, externalID, externalIdV2)
			// and must match the reader. In org.json, put with a null value removes the key
			// instead of storing null.
			object.put("fname", firstName).put("lname", lastName).put("timeZone", timeZone)
					.put("emailAddress", emailAddress).put("externalID", externalId).put("externalIdV2", externalIDv2);
		} catch (JSONException e) {
			// The keys are fixed non-null strings and the values are strings, so put should not
			// throw here. Even then, the object built so far is still returned.
			e.printStackTrace();
		}
		return object.toString();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * timeZone and externalId have setters but no getters, so they leave this class only through
	 * toJSON.
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getExternalIDv2() {
		return externalIDv2;
	}

	public void setExternalIDv2(String externalIDv2) {
		this.externalIDv2 = externalIDv2;
	}
}
