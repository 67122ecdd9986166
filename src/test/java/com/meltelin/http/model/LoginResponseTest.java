package com.meltelin.http.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginResponseTest {

    @Test
    public void loginReplyGivesTheUser() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<response state=\"success\" timestamp=\"5\">"
                + "<user externalId=\"ext-1\" externalIdV2=\"ext-2\"><firstName>Ada</firstName>"
                + "<lastName>King</lastName><timeZone>Europe/London</timeZone></user></response>"));
        parser.nextTag();

        LoginResponse response = LoginResponse.fromXMLObject(parser);

        assertTrue(response.isState());
        assertEquals("ext-1", response.getExternalID());
        assertEquals("ext-2", response.getExternalIdV2());
        assertEquals("Ada", response.getFname());
        assertEquals("Europe/London", response.getTimeZone());
    }
}
