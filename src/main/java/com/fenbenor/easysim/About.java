/*
 * Shows the about page in a WebView, with a progress panel over it while it loads. onCreate
 * applies the saved language before inflating the layout, binds the views, and installs a
 * WebViewClient. That client keeps matching links in the WebView, sends other links to an external
 * viewer, and hides the panel once a visible page finishes. On failure it turns the panel into an
 * error message.
 */
package com.fenbenor.easysim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import carbon.widget.ProgressBar;

import com.fenbenor.easysim.fonts.RobotoTextView;

public class About extends BaseActivity {

    @Bind(R.id.wvAbout)
    WebView wvAbout;

    @Bind(R.id.tvProgressMessage)
    RobotoTextView tvProgressMessage;

    @Bind(R.id.pdLoadCustomer)
    ProgressBar pdLoadCustomer;

    @Bind(R.id.llProgress)
    LinearLayout llProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session=new AppHelper(getApplicationContext());
        // The language must be set before setContentView so the inflated layout picks up its
        // strings.
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.about);
        initDrawer();
        // Binding needs the inflated layout, so it must follow setContentView.
        ButterKnife.bind(this);
        wvAbout.getSettings();
        llProgress.setVisibility(View.VISIBLE);
        tvProgressMessage.setText(R.string.getting_strings);

        wvAbout.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wvAbout.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppHelper.logDebug("URL", url);
                // Own pages stay in the WebView; everything else opens externally
                if (url.contains("about.example")) {
                    view.loadUrl(url);
                }
                else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                // Returning true stops the WebView from loading the URL itself, which is why the
                // first branch loads it explicitly.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the WebView is GONE, so this check keeps the error message
                // showing.
                if (wvAbout.getVisibility() == View.VISIBLE) llProgress.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wvAbout.setVisibility(View.GONE);
                llProgress.setVisibility(View.VISIBLE);
                pdLoadCustomer.setVisibility(View.GONE);
                tvProgressMessage.setText(session.getResourceString(R.string.error));
            }
        });

        if (session.isNetworkAvailable()) {
            wvAbout.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            wvAbout.loadUrl(session.getResourceString(R.string.about));
        } else {
            // When offline, a cached copy is used even if stale, and the network only when nothing
            // is cached.
            wvAbout.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            wvAbout.loadUrl(session.getResourceString(R.string.about));
        }
    }

}
