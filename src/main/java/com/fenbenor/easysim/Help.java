/*
 * Shows a help page in a web view while a progress panel covers the wait; the page's address comes
 * from a string resource. onCreate applies the language, lays out the screen and binds the views,
 * then shows the panel and starts loading. The web view client hides the panel when a page
 * finishes, or turns it into an error message when loading fails.
 */
package com.fenbenor.easysim;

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

public class Help extends BaseActivity {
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
        // session is not declared here but is used by this method and by the client callbacks
        // below to read strings.
        session = new AppHelper(getApplicationContext());

        session.applyLanguage(getBaseContext());

        setContentView(R.layout.about);

        initDrawer();

        // Binding must follow setContentView, because the view lookups need the inflated layout.
        ButterKnife.bind(this);

        wvAbout.getSettings();

        llProgress.setVisibility(View.VISIBLE);
        tvProgressMessage.setText(R.string.getting_strings);

        wvAbout.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvAbout.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link opens in this same web view, and returning true stops the
                // system from handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the web view is GONE, so this check keeps the error message up
                // even if a finished callback follows the failure.
                if (wvAbout.getVisibility() == View.VISIBLE) llProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wvAbout.setVisibility(View.GONE);
                llProgress.setVisibility(View.VISIBLE);
                // The panel stays visible but its spinner is hidden, so only the error text shows.
                pdLoadCustomer.setVisibility(View.GONE);
                tvProgressMessage.setText(session.getResourceString(R.string.error));
            }
        });
        // Online, the normal cache rules apply; offline, a cached copy is used when there is one,
        // so a page seen before can still show.
        if (session.isNetworkAvailable()) {
            wvAbout.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            wvAbout.loadUrl(session.getResourceString(R.string.help));
        } else {
            wvAbout.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            wvAbout.loadUrl(session.getResourceString(R.string.help));
        }
    }

}
