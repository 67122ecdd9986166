/*
 * Holds a user's profile fields, parcelled after the base state in a fixed order, and fills the
 * first four from an XML form description. fromXMLObject walks the document after the base
 * parsing, and when it meets a "forms" tag followed by a "form" tag, reads the next four tags as
 * first name, last name, email and telephone items. Job and company name go through the parcel but
 * are never set by the XML path. Any exception during the walk ends parsing and returns the fields
 * filled so far.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserProfileResponse extends BaseResponse {

    private String firstName;

    private String lastName;

    private String emailAddress;

    private String telephone;

    private String job;

    private String companyName;

    public static final Parcelable.Creator<UserProfileResponse> CREATOR = new Parcelable.Creator<UserProfileResponse>() {

        @Override
        public UserProfileResponse createFromParcel(Parcel source) {
            return new UserProfileResponse(source);
        }

        @Override
        public UserProfileResponse[] newArray(int size) {
            return new UserProfileResponse[size];
        }
    };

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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public UserProfileResponse() {

    }

    /**
     * Reads the six strings in writeToParcel's order after the base state.
     */
    public UserProfileResponse(Parcel parcel) {
        super(parcel);
        firstName = parcel.readString();
        lastName = parcel.readString();
        emailAddress = parcel.readString();
        telephone = parcel.readString();
        job = parcel.readString();
        companyName = parcel.readString();
    }

    public static UserProfileResponse fromXMLObject(XmlPullParser parser) {
        UserProfileResponse userProfileResponse = new UserProfileResponse();

        BaseResponse.fromXMLObject(userProfileResponse,parser);

        userProfileResponse = (UserProfileResponse) BaseResponse.fromXMLObject(userProfileResponse,parser);

        try {
            // Runs until the outer loop meets an END_TAG; the nested reads below move the parser
            // themselves.
            while (parser.next() != XmlPullParser.END_TAG) {
                if(parser.getEventType() != XmlPullParser.START_TAG){
                    continue;
                }

                // Expects a rigid order: "forms", then "form", then formItems for first name, last
                // name, email and telephone, each one tag apart, with the field name in one of
                // the attribute values.
                if(parser.getName().equals("forms")) {
                    // nextTag passes over whitespace but throws on other text, and the catch then
                    // ends parsing early.
                    parser.nextTag();
                    if(parser.getName().equals("form")) {
                        parser.nextTag();
                        // The field name is matched against every attribute value of the formItem.
                        if(parser.getName().equals("formItem") && hasAttributeValue(parser, "first_name")) {
                            // readTagContent starts on this formItem start tag and, on success,
                            // leaves the parser on its end tag, so the next nextTag reaches the
                            // following sibling.
                            userProfileResponse.setFirstName(readTagContent(parser, parser.getName()));
                        }
                        // When a slot's item lacks the expected value nothing is read, and this
                        // nextTag moves on from wherever the parser stands.
                        parser.nextTag();
                        if(parser.getName().equals("formItem") && hasAttributeValue(parser, "last_name")) {
                            userProfileResponse.setLastName(readTagContent(parser, parser.getName()));
                        }
                        parser.nextTag();
                        if(parser.getName().equals("formItem") && hasAttributeValue(parser, "email_address")) {
                            userProfileResponse.setEmailAddress(readTagContent(parser, parser.getName()));
                        }
                        parser.nextTag();
                        if(parser.getName().equals("formItem") && hasAttributeValue(parser, "telephone")) {
                            userProfileResponse.setTelephone(readTagContent(parser, parser.getName()));
                        }
                        //TODO add the rest of the fields...
                    }
                }
            }

        } catch (Exception e) {
        }
        return userProfileResponse;
    }

    /**
     * Compares the given text with each attribute's value whatever the attribute's name, using
     * exact, case-sensitive equals; with no attributes it returns false.
     */
    private static boolean hasAttributeValue(XmlPullParser parser, String value) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (value.equals(parser.getAttributeValue(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the element text only when the parser starts on a start tag named tag and ends on
     * that tag's end tag; either mismatch is printed and yields null.
     */
    protected static String readTagContent(XmlPullParser parser,String tag) {
        String content;
        try {
            parser.require(XmlPullParser.START_TAG,null,tag);
            content = readText(parser);
            parser.require(XmlPullParser.END_TAG,null,tag);
            return content;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state first, then the six strings; the parcel constructor depends on this order.
        super.writeToParcel(dest, flags);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(emailAddress);
        dest.writeString(telephone);
        dest.writeString(job);
        dest.writeString(companyName);
    }

}
