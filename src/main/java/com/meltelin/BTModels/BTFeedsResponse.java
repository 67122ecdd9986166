/*
 * Parses a feed page JSON into a list of communications and a flag for whether a further page
 * exists, all in the constructor. It accepts several payload shapes by trying alternative key
 * names for both the entry array and the link array.
 */
package com.meltelin.BTModels;

import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.LinkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTFeedsResponse {
    private List<BTCommunication> communications = new ArrayList();

    private boolean hasNext;

    public BTFeedsResponse(JSONObject jsonObject){
        try {
            // Entries are looked up under "webcasts", then "webcast", then "communications"; if
            // none exists, the loop throws, the exception is swallowed, and the list stays empty
            // with hasNext false.
            JSONArray entries = jsonObject.optJSONArray("webcasts");
            if (entries == null){
                entries = jsonObject.optJSONArray("webcast");
                if(entries == null){
                    entries = jsonObject.optJSONArray("communications");
                }
            }

            for(int i=0; i< entries.length(); i++){
                BTCommunication communication = new BTCommunication(entries.optJSONObject(i));
                communications.add(communication);
            }

            List<LinkInfo> links = new ArrayList<>();
            // "links" is preferred and "link" is read only when "links" is absent; with neither,
            // the empty list leaves hasNext false.
            if(jsonObject.optJSONArray("links") != null){
                links = LinkInfo.fromJSONArray(jsonObject.optJSONArray("links"));
            }else if(jsonObject.optJSONArray("link") != null){
                links = LinkInfo.fromJSONArray(jsonObject.optJSONArray("link"));
            }

            if(links != null && ! links.isEmpty()){
                for(LinkInfo linkInfo : links){
                    if(linkInfo.getRel().equals("next")){
                        hasNext = true;
                    }
                }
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
}
