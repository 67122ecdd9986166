/*
 * Parses server error replies, from XML into ErrorResponse and from JSON into StatusErrorResponse,
 * mapping each error code string onto the ErrorCode enum. The XML path reads the code inside an
 * error element. When a forms element is present, it also collects time zone values from the
 * option children of a formItem whose third attribute is "timezone". Parcelling adds only the code
 * to the superclass fields, and parse failures are printed while the partly filled response is
 * still returned.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltelin.BTTimeZone;
import com.midenex.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ErrorResponse extends BaseResponse {
    private ErrorCode code;
    /**
     * Filled only by the XML path, from the timezone form item; it stays null otherwise.
     */
    public ArrayList<BTTimeZone> countryCodes;

	public ErrorResponse() {
		// do nothing
	}

	private ErrorResponse(Parcel in) {
		super(in);
		String codeName = in.readString();
		code = codeName == null ? null : ErrorCode.valueOf(codeName);
	}

	public static ErrorResponse fromXMLObject(XmlPullParser parser) {
		ErrorResponse response = new ErrorResponse();
		// BaseResponse fills its own part first, and the loop below continues from wherever that
		// call leaves the parser.
		BaseResponse.fromXMLObject(response, parser);
		try {
			while(parser.nextTag() != XmlPullParser.END_TAG) {
				if(parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("error")) {
						parser.require(XmlPullParser.START_TAG, null, "error");

						// Inside error, only code is kept. It is converted by ErrorCode.getValue,
						// so an unrecognised string becomes unknown; other children are skipped
						// whole.
						while (parser.nextTag() != XmlPullParser.END_TAG) {
							if(parser.getEventType() == XmlPullParser.START_TAG) {
								if(parser.getName().equals("code")) {
									response.setCode(ErrorCode.getValue(readTagContent(parser, "code")));
								} else {
									skipElement(parser);
								}
							}
						}
						// Steps past the error end tag, so the name check below sees the next
						// event. That event may be a sibling start tag or a text event with no
						// name.
						parser.next();
					}
					
					if (parser.getName() != null){
						if (parser.getName().equals("forms")) {
                            parser.next();
                            // parseXML keeps reading to the end of the document, so this loop
                            // handles no tags after the forms element.
                            response.countryCodes = parseXML(parser);
						}
						else {
							// Any other element is treated as text-only. Its text is read, and the
							// parser must then sit on its end tag, or require throws and parsing
							// ends.
							parser.require(XmlPullParser.START_TAG, null, parser.getName());
							readText(parser);
							parser.require(XmlPullParser.END_TAG, null, parser.getName());	
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        catch (Exception e){
            e.printStackTrace();
        }
		return response;
	}

    /**
     * Scans every remaining event up to the end of the document. Each matching formItem replaces
     * the list, so the last one found wins. The third attribute is checked by position, so a match
     * depends on the attribute order in the markup.
     */
    private static ArrayList<BTTimeZone> parseXML(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        ArrayList<BTTimeZone> timeZones = new ArrayList<BTTimeZone>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("formItem") && parser.getAttributeCount()>=3 && parser.getAttributeValue(2).equals("timezone")) {
                        parser.next();
                        timeZones = parseTimezoneOptions(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }

        return timeZones;
    }

    /**
     * Builds a BTTimeZone for each option whose second or third attribute is named value, and adds
     * options to the list at their end tags. It returns as soon as the enclosing formItem closes.
     */
    private static ArrayList<BTTimeZone> parseTimezoneOptions(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        ArrayList<BTTimeZone> timeZones = new ArrayList<BTTimeZone>();
        BTTimeZone timezone = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("option")) {
                        String value = null;

                        if(parser.getAttributeCount()>=2 && parser.getAttributeName(1).equals("value"))
                            value = parser.getAttributeValue(1);
                        else if(parser.getAttributeCount()>=3 && parser.getAttributeName(2).equals("value"))
                            value = parser.getAttributeValue(2);

                        if(value != null){
                            timezone = new BTTimeZone();
                            timezone.setTimeZone(value);
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if(parser.getName().equals("formItem")){
                        return timeZones;
                    }
                    if(parser.getName().equalsIgnoreCase("option") && timezone != null){
                        timeZones.add(timezone);
                    }
                    break;
            }
            eventType = parser.next();
        }

        return timeZones;
    }

	/**
	 * Prefers code over message: message is read only when no valid code key exists, so a reply
	 * with both keeps just the code.
	 */
	public static StatusErrorResponse fromJSONObject(JSONObject obj) {
		StatusErrorResponse response = new StatusErrorResponse();
		try {
			if(JsonUtil.hasValidKey(obj, "code")) {
				response.setCode(ErrorCode.getValue(obj.getString("code")));
			} else if(JsonUtil.hasValidKey(obj, "message")) {
				response.setMessage(obj.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public ErrorCode getCode() {
		return code;
	}

	public void setCode(ErrorCode code) {
		this.code = code;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Writes null if code was never set.
		dest.writeString(code == null ? null : code.name());
	}
	
	public static final Parcelable.Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {
		public ErrorResponse createFromParcel(Parcel in) {
			return new ErrorResponse(in);
		}

		public ErrorResponse[] newArray(int size) {
			return new ErrorResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public static enum ErrorCode {

		SystemError ("System Error"),
		ClientError ("Client Error"),
		NotAuthenticated ("Not Authenticated"),
		NotAuthorised ("Not Authorised"),
		CancelledCommunication ("Cancelled Communication"),
		InvalidCredentials ("Invalid Credentials"),
		FormValidationFailed ("FormValidationFailed"),
		unknown ("Server Error"),

        UserAlreadyExists ("UserAlreadyExists"),
        InvalidFormItem ("InvalidFormItem"),
        InvalidArgument ("InvalidArgument"),
        ChannelNotFound ("ChannelNotFound");


		private String message;

		private ErrorCode(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Any input that valueOf rejects is mapped to unknown instead of throwing. This includes
		 * null, which makes valueOf throw NullPointerException, and a name that differs only in
		 * case.
		 */
		public static ErrorCode getValue(String code) {
			try {
				return ErrorCode.valueOf(code);
			} catch (Exception exception) {
				return ErrorCode.unknown;
			}
		}
	}
}
