/*
 * Parses one channel's feed JSON into its list of communications, a flag for whether a further
 * page exists, and the channel title, subtitle and description. All parsing happens in the
 * constructor, and the setters let callers replace any value afterwards.
 */
package com.meltelin.BTModels;

import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.LinkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTChannelFeedResponse {
    private List<BTCommunication> communications = new ArrayList();

    private String channelTitle;
    
    private String channelSubtitle;



    private String channelDisc;

    private boolean hasNext;

    public BTChannelFeedResponse(JSONObject jsonObject){
        // The steps run in order inside one try block and any exception is swallowed, so a failure
        // keeps whatever was parsed before it and leaves later fields null or false.
        try {
            JSONArray entries = jsonObject.optJSONArray("entries");
            for(int i=0; i< entries.length(); i++){
                BTCommunication communication = new BTCommunication(entries.optJSONObject(i));
                communications.add(communication);
            }

            // hasNext becomes true when any link carries rel "next"; otherwise it stays false.
            if(jsonObject.optJSONArray("links") != null){
                List<LinkInfo> linkInfoList = LinkInfo.fromJSONArray(jsonObject.optJSONArray("links"));
                for(LinkInfo linkInfo: linkInfoList){
                    if(linkInfo.getRel().equals("next")){
                        hasNext = true;
                    }
                }
            }

            // The text is read with getString, which throws when the key is absent, so a missing
            // title also leaves description and subtitle unset.
            if(jsonObject.optString("title")!=null){
                channelTitle= jsonObject.getString("title");

            }

            if(jsonObject.optString("description")!=null){
                channelDisc = jsonObject.getString("description");

            }


            if(jsonObject.optString("subtitle")!=null){
                channelSubtitle = jsonObject.getString("subtitle");

            }
        }catch (Exception e){}
    }

    public List<BTCommunication> getCommunications() {
        return communications;
    }

    public void setCommunications(List<BTCommunication> communications) {
        this.communications = communications;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelSubtitle() {
        return channelSubtitle;
    }

    public void setChannelSubtitle(String channelSubtitle) {
        this.channelSubtitle = channelSubtitle;
    }

    public String getChannelDisc() {
        return channelDisc;
    }

    public void setChannelDisc(String channelDisc) {
        this.channelDisc = channelDisc;
    }
}
