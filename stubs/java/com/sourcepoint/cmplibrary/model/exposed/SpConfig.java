/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.model.exposed.SpConfig (library not
   served): the configuration built by SpConfigDataBuilder, kept as given. */
package com.sourcepoint.cmplibrary.model.exposed;

import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.List;

public final class SpConfig {
    public final int accountId;
    public final int propertyId;
    public final String propertyName;
    public final MessageLanguage messageLanguage;
    public final CampaignsEnv campaignsEnv;
    public final long messageTimeout;
    public final List<CampaignType> campaigns;

    public SpConfig(int accountId, int propertyId, String propertyName, MessageLanguage messageLanguage,
                    CampaignsEnv campaignsEnv, long messageTimeout, List<CampaignType> campaigns) {
        this.accountId = accountId;
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.messageLanguage = messageLanguage;
        this.campaignsEnv = campaignsEnv;
        this.messageTimeout = messageTimeout;
        this.campaigns = campaigns;
    }
}
