/*
 * Shows one web page in a WebView, taking the URL from the "video_url" extra or falling back to
 * Global.MD. A progress dialog appears whenever a page starts loading and is dismissed when it
 * finishes. The WebView is paused and resumed along with the activity.
 */
package com.dravitia.prayertimes.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.utils.Global;

public class VideoActivity extends AppCompatActivity {
    WebView wbLive;
    /**
     * The activity itself, kept so the web client callbacks can check isFinishing before touching
     * the dialog.
     */
    Activity activity;
    ProgressDialog pd;
    String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Must run before setReferenceControls, which loads videoUrl and relies on activity being
        // set for its callbacks.
        setDeclaredCollection();
        try {
            setReferenceControls();
        } catch (IllegalArgumentException ex) {
            // ignored
        }
    }

    private void setDeclaredCollection() {
        activity = this;
        // Default used when the Intent has no "video_url" extra.
        videoUrl = Global.MD;
        Intent intent = getIntent();
        if(intent != null)
        {
            if(intent.hasExtra("video_url"))
            {
                videoUrl=intent.getStringExtra("video_url");
            }
        }

    }

    private void setReferenceControls() {
        pd = Global.getProgessDialog(this, "Loading...");
        wbLive = findViewById(R.id.wbLive);
        // JavaScript and DOM storage are turned on before loadUrl so the first load already uses
        // them.
        wbLive.getSettings().setJavaScriptEnabled(true);
        wbLive.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    if (activity != null) {
                        // Showing a dialog on a window that is being torn down can throw, so
                        // finishing activities are skipped and any exception is ignored.
                        if (!activity.isFinishing()) {
                            if (pd != null) {
                                pd.show();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Ignore
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (activity != null) {
                        if (!activity.isFinishing()) {
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Ignore
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default returns false, so links load inside this WebView rather than in
                // another app.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        wbLive.getSettings().setDomStorageEnabled(true);
        wbLive.loadUrl(videoUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the WebView pause and resume its own processing together
        // with the screen.
        wbLive.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wbLive.onPause();
    }

    @Override
    protected void onDestroy() {
        // A page still loading when the screen is left leaves its dialog up; it goes with the window.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
