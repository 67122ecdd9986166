/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.creation.FactoryKt (library not served;
   the name is how Java sees the library's top-level factory function): makes the stand-in SpConsentLib. */
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

public final class FactoryKt {
    private FactoryKt() {}

    public static SpConsentLib makeConsentLib(SpConfig spConfig, Activity activity, SpClient spClient) {
        return new SpConsentLib(spConfig, activity, spClient);
    }
}
