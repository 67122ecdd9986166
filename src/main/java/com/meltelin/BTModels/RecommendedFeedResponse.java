/*
 * Extracts communications from a recommendations JSON payload, where each item in
 * "communicationRecommendations" wraps the actual communication under a "communication" key.
 */
package com.meltelin.BTModels;

import android.util.Log;

import com.meltelin.db.model.BTCommunication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedFeedResponse {
    private List<BTCommunication> communications = new ArrayList();

    public RecommendedFeedResponse(JSONObject jsonObject){
        try {
            JSONArray recommendations = jsonObject.optJSONArray("communicationRecommendations");
            for (int i=0; i<recommendations.length(); i++){
                JSONObject item = recommendations.optJSONObject(i);
                JSONObject wrapper = item.optJSONObject("communication");
                // Items without that wrapper are skipped rather than failing the whole list.
                if (wrapper != null){
                    BTCommunication communication = new BTCommunication(wrapper);
                    communications.add(communication);
                }
            }
        }catch (Exception e){
            Log.e("RecommendedFeedResponse", "RecommendedFeedResponse: ", null);
        }
    }

    public List<BTCommunication> getCommunications() {
        return communications;
    }

    public void setCommunications(List<BTCommunication> communications) {
        this.communications = communications;
    }


}
