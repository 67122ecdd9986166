/*
 * Turns an incoming link into a launch of BTNavigationActivity that carries a channel ID and a
 * communication ID taken from the link path, then closes itself without ever staying on screen.
 */
package com.meltelin.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.R;

public class DeepLinkHandlerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_handler);
        try {
            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();
            Uri appLinkData = appLinkIntent.getData();
            String[] deepLinkPath;

            if (appLinkData != null && appLinkAction != null) {
                // The "/webcast/" prefix is removed and the rest split on slashes, so a path
                // "/webcast/12/34" becomes "12/34" and then ["12", "34"], giving channel 12 and
                // communication 34.
                deepLinkPath = appLinkData.getPath().replace("/webcast/", "").split("/");
                Intent intent = new Intent(this, BTNavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CommunicationID", deepLinkPath[1]);
                intent.putExtra("ChannelID", deepLinkPath[0]);
                startActivity(intent);

            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt
                    (this.getClass().getSimpleName() + "::onCreateView", e, this);
        } finally {
            // Runs in finally so the activity closes whether navigation started, the link was
            // absent, or parsing threw.
            finish();
        }
    }
}
