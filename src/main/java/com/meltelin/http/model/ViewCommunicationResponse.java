/*
 * Holds a response built from a "response" XML element: a cast code, optional communication,
 * channel, viewing, recorded-state and live-state objects, and a list of forms. fromXMLObject
 * walks the element with a pull parser, hands each known child tag to that type's own parser and
 * stores the result through the setters. The same fields go into and come out of a Parcel through
 * ParcelWrapper in one fixed order, so the parcel constructor and writeToParcel must change
 * together.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewCommunicationResponse extends BaseResponse{
    
    private Communication communication;
    private Channel channel;
    private RecordedState recordedState;
    private LiveState liveState;
    private View view;
    private CastCode code;
    /**
     * Starts as an empty list; the parcel constructor fills this same list, while setForms and the
     * XML parser replace it with another.
     */
    private List<Form> forms = new ArrayList<Form>();
    
    /**
     * Values are matched by exact name: the parser turns the text of a "code" tag into a constant
     * with valueOf, and the parcel stores the constant's name.
     */
    public enum CastCode {
        MeltelinCommunication,
        MeltelinHDCommunication,
        WebcamTalkCommunication,
        VideoCommunication,
        RegisteredForCommunication,
        SurveysToComplete,
        RegistrationIncomplete,
        MediaZoneCommunication,
        Unknown
    }
    
    public ViewCommunicationResponse() {
        super();
    }
    
    public ViewCommunicationResponse(Parcel in) {
        super(in);

        // Reads in the order writeToParcel writes: the five nested objects, then the code name,
        // then the forms.
        ParcelWrapper wrapper = new ParcelWrapper(in);
        
        communication = (Communication) wrapper.readParcelable(Communication.class.getClassLoader());
        channel = (Channel) wrapper.readParcelable(Channel.class.getClassLoader());
        recordedState = (RecordedState) wrapper.readParcelable(RecordedState.class.getClassLoader());
        liveState = (LiveState) wrapper.readParcelable(LiveState.class.getClassLoader());
        view = (View) wrapper.readParcelable(View.class.getClassLoader());
        
        // A null code is written as a null string, so a string is always read here.
        String castCode = wrapper.readString();
        if (castCode != null) {
            // The stored name came from name() in writeToParcel, so valueOf maps it back to the
            // same constant.
            code = CastCode.valueOf(castCode);
        }
        
        // Appends the forms into the empty list created by the field initializer.
        wrapper.readList(forms, Form.class.getClassLoader());
    }
    
    public Communication getCommunication() {
        return communication;
    }
    
    public void setCommunication(Communication communication) {
        this.communication = communication;
    }
    
    public RecordedState getRecordedState() {
        return recordedState;
    }
    
    public void setRecordedState(RecordedState recordedState) {
        this.recordedState = recordedState;
    }
    
    public LiveState getLiveState() {
        return liveState;
    }
    
    public void setLiveState(LiveState liveState) {
        this.liveState = liveState;
    }
    
    public Channel getChannel() {
        return channel;
    }
    
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
    
    public View getView() {
        return view;
    }
    
    public void setView(View view) {
        this.view = view;
    }
    
    public CastCode getCode() {
        return code;
    }
    
    public void setCode(CastCode code) {
        this.code = code;
    }
    
    public List<Form> getForms() {
        return forms;
    }
    
    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // This order is the read order in the parcel constructor; a field added or moved on one
        // side must be mirrored on the other.
        ParcelWrapper wrapper = new ParcelWrapper(dest);
        
        wrapper.writeParcelable(communication, flags);
        wrapper.writeParcelable(channel, flags);
        wrapper.writeParcelable(recordedState, flags);
        wrapper.writeParcelable(liveState, flags);
        wrapper.writeParcelable(view, flags);
        
        // Writes a null string when code is null, so the read side stays in step.
        wrapper.writeString(code != null ? code.name() : null);
        
        wrapper.writeList(forms);
    }
    
    public static final Parcelable.Creator<ViewCommunicationResponse> CREATOR = new Parcelable.Creator<ViewCommunicationResponse>() {
        
        @Override
        public ViewCommunicationResponse createFromParcel(Parcel in) {
            
            return new ViewCommunicationResponse(in);
        }
        
        @Override
        public ViewCommunicationResponse[] newArray(int size) {
            return new ViewCommunicationResponse[size];
        }
    };

    /**
     * Reads events until the closing "response" tag or the end of the document. Each known child tag is handed to its own
     * parser, which is expected to consume it through its closing tag. Unknown tags are passed
     * over one event at a time, and their children are still inspected by name.
     */
    public static ViewCommunicationResponse fromXMLObject(XmlPullParser pullParser) {
        
        // Fields stay null, and forms stay empty, for any child tag the response lacks; on a parse
        // error the fields set so far are kept.
        ViewCommunicationResponse result = new ViewCommunicationResponse();
        
        try {
            
            // The loop ends only on an END_TAG named "response"; the null check guards the equals
            // call for events that have no name.
            while(pullParser.next() != XmlPullParser.END_TAG
                    || pullParser.getName() == null
                    || (pullParser.getName() != null && !pullParser.getName().equals("response"))
                    ){
                
                // Stops at the end of input when no closing "response" tag has appeared.
                if (pullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                
                // Only start tags pick a branch; text, end tags and other events go on to the next
                // event.
                if (pullParser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                
                if (pullParser.getName().equals("code")) {
                    
                    try {
                        // Example: <code>VideoCommunication</code> yields VideoCommunication,
                        // while <code>Other</code> makes valueOf throw and sets Unknown; the match
                        // is case-sensitive.
                        result.setCode(CastCode.valueOf(readTagContent(pullParser, "code")));
                    
                    } catch (IllegalArgumentException ex) {
                        result.setCode(CastCode.Unknown);
                    }
                
                } else if (pullParser.getName().equals("forms")) {
                    // A later tag of the same name overwrites what an earlier one set, here and in
                    // the branches below.
                    result.setForms(Form.fromXMLArray(pullParser));
                    
                } else if (pullParser.getName().equals("communication")) {
                    result.setCommunication(Communication.fromXMLObject(pullParser));
                
                } else if (pullParser.getName().equals("channel")) {
                    result.setChannel(Channel.fromXMLObject(pullParser));

                } else if (pullParser.getName().equals("viewing")) {
                    // The child element is named "viewing" though the field is view;
                    // View.fromXMLObject requires that name.
                    result.setView(View.fromXMLObject(pullParser));
                    
                } else if (pullParser.getName().equals("recordedState")) {
                    result.setRecordedState(RecordedState.fromXMLObject(pullParser));

                } else if (pullParser.getName().equals("liveState")) {
                    result.setLiveState(LiveState.fromXMLObject(pullParser));

                } 
                
            }
            
        } catch (XmlPullParserException e) {
            // Errors are printed, not rethrown, so callers get a partly filled result rather than
            // an exception.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        
        return result;
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static ViewCommunicationResponse fromXMLObject(Document xmlDocument) {
        return null;
    }

}
