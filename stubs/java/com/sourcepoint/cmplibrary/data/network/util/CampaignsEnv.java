/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv (library
   not served): the campaign environment of the configuration; only the one the app sets. */
package com.sourcepoint.cmplibrary.data.network.util;

public enum CampaignsEnv {
    PUBLIC
}
