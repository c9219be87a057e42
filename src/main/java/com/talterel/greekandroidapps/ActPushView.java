/*
 * Shows a push message whose title, url, message and open mode startPushView stores in static
 * fields before launching the screen. onResume lays out the screen from those fields, treating a
 * value longer than one character as present. When open is "in", the url loads in the WebView and
 * the button is hidden. Any other present value becomes the button label, and the button opens the
 * url through StaticTools.openURL. With no open value, the button is hidden and the WebView stays
 * visible but empty.
 */
package com.talterel.greekandroidapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.StaticTools;

public class ActPushView extends Activity {

    private TextView pushTitle, pushMessage, pushButton;
    /**
     * The "" defaults mean a launch without startPushView hides both the title and the button.
     */
    private static String title = "", url = "", message = "", open = "";
    private WebView pushWebView;

    public static void startPushView(final Context ctx, final String title, final String url, final String message, final String open) {
        ActPushView.title = title;
        ActPushView.url = url;
        ActPushView.message = message;
        ActPushView.open = open;
        ctx.startActivity(new Intent(ctx, ActPushView.class));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act5pushview);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        pushTitle = (TextView) findViewById(R.id.pushTitle);
        pushMessage = (TextView) findViewById(R.id.pushMessage);
        pushButton = (TextView) findViewById(R.id.pushButton);
        pushWebView = (WebView) findViewById(R.id.pushWebView);
        final ImageView homeB = (ImageView) findViewById(R.id.mainHHome);
        homeB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                StaticTools.goHome(ActPushView.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single character counts as absent; for example, a title of "A" hides the title view.
        if (title.length() > 1) {
            pushTitle.setText(title);
        } else {
            pushTitle.setVisibility(View.GONE);
        }
        // A short message leaves whatever text the layout already has.
        if (message.length() > 1) {
            pushMessage.setText(message);
        }
        if (open.length() > 1) {
            // Only the exact value "in" loads the page inside the screen.
            if (open.equals("in")) {
                pushWebView.loadUrl(url);
                pushButton.setVisibility(View.GONE);
            } else {
                pushWebView.setVisibility(View.GONE);
                // The open value doubles as the button's label.
                pushButton.setText(open);
                pushButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        StaticTools.openURL(ActPushView.this, url);

                    }
                });
            }
        } else {
            pushButton.setVisibility(View.GONE);
        }
    }

}
