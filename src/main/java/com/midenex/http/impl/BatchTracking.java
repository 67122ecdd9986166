package com.midenex.http.impl;

import com.meltelin.db.model.Track;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;
import com.midenex.utils.DateFormatterUtil;

import java.util.Date;
import java.util.List;

/**
 *<b>Request type:</b>
 *  POST
 * <b>URL:</b>
 *  /service/audience/viewing_activity?utm_source=mobile
 * <b>Description:</b>
 *  Sends stored tracks in one request, one viewing element per track
 */
public class BatchTracking extends MelteLinBaseXMLHTTP {

    private List<Track> tracks;

    /**
     * No cookie is sent, as for StartTracking and Tracking. The base check accepts 200 and 201.
     */
    public BatchTracking(List<Track> tracks) {
        super(false,null,null,"/service/audience/viewing_activity?utm_source=mobile",null, HTTPType.POST,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_XML,
                        NormalRequest.ContentType.APPLICATION_XML
                ));
        // The list is kept as given and read only when getPostData runs.
        this.tracks = tracks;
    }

    /**
     * Each track gives &lt;viewing id="{viewID}"&gt;&lt;start&gt;..&lt;/start&gt;&lt;duration&gt;..&lt;/duration&gt;
     * &lt;clientTraceItems&gt;..&lt;/clientTraceItems&gt;&lt;/viewing&gt;, using the elements of
     * Tracking and StartTracking. Values are inserted without escaping, as there.
     */
    @Override
    protected String getPostData() {
        // An empty list gives "<viewingActivity></viewingActivity>".
        StringBuilder result = new StringBuilder("<viewingActivity>");
        for (Track track : tracks) {
            // getStart() is taken as epoch milliseconds; the duration is written as given.
            result.append("<viewing id=\"").append(track.getViewID()).append("\"><start>")
                    .append(DateFormatterUtil.getDateFormatterString(new Date(track.getStart())))
                    .append("</start><duration>").append(track.getDuration()).append("</duration><clientTraceItems>");
            // A null value is written as the text "null", since StringBuilder appends null that
            // way.
            String[][] items = {{"systemLanguage", track.getLang()}, {"operatingSystem", track.getOs()},
                    {"screenResolution", track.getResolution()}, {"Model", track.getPlatform()},
                    {"appVersion", track.getEmbedUrl()}, {"track", track.getTrack()}};
            for (String[] item : items) {
                result.append("<clientTraceItem><key>").append(item[0]).append("</key><value>")
                        .append(item[1]).append("</value></clientTraceItem>");
            }
            result.append("</clientTraceItems></viewing>");
        }
        result.append("</viewingActivity>");
        return result.toString();
    }

    @Override
    protected Object parseResponse(String responseData) {
        // The body is ignored and the parsed result is always null.
        return null;
    }
}
