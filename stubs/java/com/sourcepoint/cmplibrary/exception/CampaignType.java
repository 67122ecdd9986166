/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.exception.CampaignType (library not
   served): the consent campaigns the configuration asks for; only those the app adds. */
package com.sourcepoint.cmplibrary.exception;

public enum CampaignType {
    GDPR,
    USNAT
}
