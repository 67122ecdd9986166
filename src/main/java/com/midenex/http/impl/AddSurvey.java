package com.midenex.http.impl;

import com.meltelin.http.model.Form;

import java.util.ArrayList;

/**
 *<b>Request type:</b>
 *  POST<br/>
 * <b>URL:</b>
 *  /service/channel/xml/viewcommunication
 * <b>Description:</b>
 *  ViewCommunication request that also sends the filled survey forms; the answer is handled like
 *  a ViewCommunication response
 */
public class AddSurvey extends ViewCommunication {

    private ArrayList<Form> forms;

    public AddSurvey(ArrayList<Form> forms, int channelID, int communicationID) {
        super(channelID, communicationID);
        this.forms = forms;
    }

    /**
     * The ViewCommunication body with &lt;forms&gt;{Form.getXML() of each form}&lt;/forms&gt;
     * inserted before &lt;realmToken&gt;.
     */
    @Override
    protected String getPostData() {
        StringBuilder xml = new StringBuilder("<forms>");
        for (Form form : forms) {
            xml.append(form.getXML());
        }
        xml.append("</forms><realmToken>");
        // Relies on the ViewCommunication body containing "<realmToken>". Without it the forms are
        // dropped, and every occurrence is replaced. An empty list inserts "<forms></forms>".
        return super.getPostData().replace("<realmToken>", xml.toString());
    }
}
