/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder (library not
   served): collects the configuration values the app sets and builds an SpConfig. */
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpConfigDataBuilder {
    private int accountId;
    private int propertyId;
    private String propertyName;
    private MessageLanguage messageLanguage = MessageLanguage.ENGLISH;
    private CampaignsEnv campaignsEnv = CampaignsEnv.PUBLIC;
    private long messageTimeout;
    private final List<CampaignType> campaigns = new ArrayList<>();

    public SpConfigDataBuilder addAccountId(int accountId) { this.accountId = accountId; return this; }
    public SpConfigDataBuilder addPropertyId(int propertyId) { this.propertyId = propertyId; return this; }
    public SpConfigDataBuilder addPropertyName(String propertyName) { this.propertyName = propertyName; return this; }
    public SpConfigDataBuilder addMessageLanguage(MessageLanguage language) { messageLanguage = language; return this; }
    public SpConfigDataBuilder addCampaignsEnv(CampaignsEnv env) { campaignsEnv = env; return this; }
    public SpConfigDataBuilder addMessageTimeout(long timeoutMs) { messageTimeout = timeoutMs; return this; }
    public SpConfigDataBuilder addCampaign(CampaignType campaign) { campaigns.add(campaign); return this; }

    public SpConfig build() {
        if (propertyName == null) throw new IllegalStateException("propertyName is required");
        return new SpConfig(accountId, propertyId, propertyName, messageLanguage, campaignsEnv, messageTimeout,
                Collections.unmodifiableList(new ArrayList<>(campaigns)));
    }
}
