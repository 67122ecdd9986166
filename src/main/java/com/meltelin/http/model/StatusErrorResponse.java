/*
 * Represents an error status made of an error code and a message, built from XML or JSON and moved
 * through Parcel. The code crosses the parcel as its enum constant name, with null written and
 * read back as null. XML parsing fills only the code; JSON parsing fills the code or, when no code
 * key passes the check, the message.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.utils.JsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusErrorResponse extends BaseResponse {

	private ErrorResponse.ErrorCode code;

	private String message;

	public ErrorResponse.ErrorCode getCode() {
		return code;
	}

	public void setCode(ErrorResponse.ErrorCode code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public StatusErrorResponse() {
	}

	private StatusErrorResponse(Parcel parcel) {
		super(parcel);
		String codeName = parcel.readString();
		// valueOf throws IllegalArgumentException for a name that is not a constant of ErrorCode,
		// so writer and reader must share the same enum.
		code = codeName == null ? null : ErrorResponse.ErrorCode.valueOf(codeName);
		message = parcel.readString();
	}

	public static final Parcelable.Creator<StatusErrorResponse> CREATOR = new Parcelable.Creator<StatusErrorResponse>() {
		@Override
		public StatusErrorResponse createFromParcel(Parcel source) {
			return new StatusErrorResponse(source);
		}

		@Override
		public StatusErrorResponse[] newArray(int size) {
			return new StatusErrorResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(code == null ? null : code.name());
		dest.writeString(message);
	}

	/**
	 * From a XMLObject build a StatusErrorResponse
	 * 
	 * @param parser
	 * @return StatusErrorResponse
	 */
	public static StatusErrorResponse fromXMLObject(XmlPullParser parser) {
		StatusErrorResponse statusErrorResponse = new StatusErrorResponse();

		try {
			// Moves to the next tag, which must be the "error" start tag or require throws and the
			// response is returned empty.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "error");
			// Text and other non-start events are passed over; the loop stops at the next END_TAG
			// event it sees.
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String child = parser.getName();
				if (child.equals("code")) {
					String readenCode = readTagContent(parser, "code");
					statusErrorResponse
							.setCode(ErrorResponse.ErrorCode.getValue(readenCode));
				} else {
					// Any child other than code is handed to skipElement.
					skipElement(parser);
				}

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return statusErrorResponse;
	}

	/**
	 * Parse a JSONObject to retrieve a StatusErrorResponse.
	 * 
	 * @param jObject
	 * @return StatusErrorResponse retrieved
	 */
	public static StatusErrorResponse fromJSONObject(JSONObject jObject) {
		StatusErrorResponse statusErrorResponse = new StatusErrorResponse();
		try {
			// Only one branch runs, so when both keys are present the message is not read.
			if (JsonUtil.hasValidKey(jObject, "code")) {
				String readenCode = jObject.getString("code");
				statusErrorResponse.setCode(ErrorResponse.ErrorCode.getValue(readenCode));
			} else if (JsonUtil.hasValidKey(jObject, "message")) {
				statusErrorResponse.setMessage(jObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statusErrorResponse;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
