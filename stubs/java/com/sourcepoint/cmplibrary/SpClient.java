/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.SpClient (library not served): the
   callbacks the app implements. The stand-in SpConsentLib calls only onConsentReady and onSpFinished. */
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    void onUIReady(View view);
    void onUIFinished(View view);
    ConsentAction onAction(View view, ConsentAction consentAction);
    void onNativeMessageReady(MessageStructure message, NativeMessageController messageController);
    void onMessageReady(JSONObject message);
    void onError(Throwable error);
    void onConsentReady(SPConsents consents);
    void onSpFinished(SPConsents consents);
    void onNoIntentActivitiesFound(String url);
}
