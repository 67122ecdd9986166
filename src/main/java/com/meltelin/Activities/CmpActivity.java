/*
 * Shows a consent message for the GDPR and USNAT campaigns through the Sourcepoint consent
 * library. onCreate builds the library with the fixed config and a callback client; onResume asks
 * it to load the message, the client's callbacks add and remove the message view, and onDestroy
 * disposes the library. onCreate must run before onResume or checkConsents, which use the library
 * it creates.
 */
package com.meltelin.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import org.json.JSONObject;

public class CmpActivity extends AppCompatActivity {

    /**
     * Fixed configuration shared by every consent request: English messages, public campaign
     * environment, a 4000 ms message timeout, and both the GDPR and USNAT campaigns.
     */
    private final SpConfig spConfig = new SpConfigDataBuilder()
                    .addAccountId(0)
                    .addPropertyId(0)
                    .addPropertyName("meltelin.android")
                    .addMessageLanguage(MessageLanguage.ENGLISH)
                    .addCampaignsEnv(CampaignsEnv.PUBLIC)
                    .addMessageTimeout(4_000L)
                    .addCampaign(CampaignType.GDPR)
                    .addCampaign(CampaignType.USNAT)
                    .build();

    /**
     * Null until onCreate; onResume, onDestroy and checkConsents call it without a null check.
     */
    private SpConsentLib spConsentLib = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the consent message on every resume, not only at first start.
        spConsentLib.loadMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the library when the activity is destroyed.
        spConsentLib.dispose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The LocalClient instance receives all library callbacks and reaches the library through
        // this field.
        spConsentLib = FactoryKt.makeConsentLib(spConfig, this,  new LocalClient());
    }

    /**
     * Lets subclasses request the consent message again on demand.
     */
    protected void checkConsents() {
        spConsentLib.loadMessage();
    }

    /**
     * Opens the given link inside the app's web view with the title Privacy Policy.
     */
    void openPrivacyPolicy(String url) {
        Intent intent = new Intent(this, BTWebViewActivity.class);
        intent .putExtra("URL", url);
        intent.putExtra("Title", "Privacy Policy");
        startActivity(intent);
    }

    /**
     * Most callbacks are empty; only the view, error and link callbacks act.
     */
    private class LocalClient implements SpClient {

        @Override public void onSpFinished(SPConsents sPConsents) { }

        /**
         * Returns the action unchanged, so every user choice is passed on as the library produced
         * it.
         */
        @Override public ConsentAction onAction(View view, ConsentAction consentAction) {
            return consentAction;
        }

        @Override public void onError(Throwable throwable) {
            throwable.printStackTrace();
        }

        /**
         * Takes the finished message view off the screen.
         */
        @Override public void onUIFinished(View view) {
            spConsentLib.removeView(view);
        }

        /**
         * Puts the message view on screen once it is ready.
         */
        @Override public void onUIReady(View view) {
            spConsentLib.showView(view);
        }

        /**
         * Used when no activity can open the link, so it is shown in the app's own web view.
         */
        @Override
        public void onNoIntentActivitiesFound(String url) {
            openPrivacyPolicy(url);
        }

        @Override public void onMessageReady(JSONObject message) { }

        @Override public void onConsentReady(SPConsents consents) { }

        @Override public void onNativeMessageReady(MessageStructure message, NativeMessageController messageController) { }
    }
}
