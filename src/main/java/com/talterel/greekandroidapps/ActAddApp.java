/*
 * Submits an app link to the server from a form whose field is filled from the text shared with
 * the launching intent. onResume resets the form by showing the save button and hiding the result
 * text. Tapping save runs checkLink, which requests the submit URL built from the field's text and
 * reduces the reply to "nointernet", "true", "false" or an empty string. Its onPostExecute hides
 * the spinner and the save button, then shows the added or already-submitted message. For the
 * other two outcomes the result view appears with its text unchanged.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.talterel.greekandroidapps.Tools.InternetFetcher;
import com.talterel.greekandroidapps.Tools.StaticTools;
import com.talterel.greekandroidapps.Tools.SysLinks;

public class ActAddApp extends Activity implements OnClickListener {

    private ImageView homeB, mainHSettings;
    private RelativeLayout pleaseWait;
    private EditText link;
    private TextView save, resultText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act9addapp);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        pleaseWait = (RelativeLayout) findViewById(R.id.pleasewait);

        homeB = (ImageView) findViewById(R.id.mainHHome);
        homeB.setOnClickListener(this);

        mainHSettings = (ImageView) findViewById(R.id.mainHSettings);
        mainHSettings.setOnClickListener(this);

        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        link = (EditText) findViewById(R.id.link);
        resultText = (TextView) findViewById(R.id.textView2);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shared text can open this screen before Splash has started the analytics session.
        if (Splash.localyticsSession == null) {
            Splash.localyticsSession = new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
            Splash.localyticsSession.open();
        }
        save.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.INVISIBLE);

        // Each resume copies the shared text again, so any edits made in the field are replaced
        // when the screen returns.
        String data = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        link.setText(data);
    }

    @Override
    public void onClick(final View v) {
        if (v == homeB) {
            StaticTools.goHome(this);
        } else if (v == save) {
            // The "" argument is ignored by doInBackground, which reads the link straight from the
            // field.
            new checkLink().execute("");
        } else if (v == mainHSettings) {
            ActSettings.startSettings(this);
        }
    }

    private class checkLink extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... id) {
            // Relies on onResume having set Splash.localyticsSession, because this runs on the
            // background thread.
            Splash.localyticsSession.tagEvent("submit new app");
            final String xml = new InternetFetcher().getData(SysLinks.getInst(ActAddApp.this).getSubmitApp(link.getText().toString()), true);
            // A reply under 5 characters counts as no connection. Otherwise "true" is checked
            // before "false", so a reply that contains both maps to "true".
            return xml.length() < 5 ? "nointernet" : (xml.contains("true") ? "true" : xml.contains("false") ? "false" : "");
        }

        @Override
        protected void onPreExecute() {
            pleaseWait.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final String result) {
            pleaseWait.setVisibility(View.GONE);
            // Save stays hidden after a result until the next onResume shows it again.
            save.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
            if (result.contains("true")) {
                resultText.setText(getString(R.string.submitappadded));
            } else if (result.contains("false")) {
                resultText.setText(getString(R.string.submitappalready));
            }
        }
    }

}
