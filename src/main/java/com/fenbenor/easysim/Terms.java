/*
 * Activity that shows the terms page in a WebView, loading the URL from a localized string
 * resource and showing a progress panel until the page finishes. Network availability picks the
 * cache mode. When loading fails, the WebView client hides the page and swaps the spinner for an
 * error message, and the finished-page hook hides the panel only if no error has hidden the
 * WebView.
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

public class Terms extends BaseActivity {


 @Bind(R.id.wvAbout)WebView wvAbout;

    @Bind(R.id.tvProgressMessage)RobotoTextView tvProgressMessage;
    @Bind(R.id.pdLoadCustomer)ProgressBar pdLoadCustomer;


    @Bind(R.id.llProgress)LinearLayout llProgress;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

        session=new AppHelper(getApplicationContext());
        session.applyLanguage(getBaseContext());
        setContentView(R.layout.about);
        initDrawer();
        // Binding comes after setContentView, since the views only exist once the layout is
        // inflated.
        ButterKnife.bind(this);


        wvAbout.getSettings();

        llProgress.setVisibility(View.VISIBLE);
        tvProgressMessage.setText(R.string.getting_strings);
        wvAbout.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvAbout.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of an outside browser.
                view.loadUrl(url);
                return true;
            }
             @Override
               public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wvAbout.setVisibility(View.GONE);
                llProgress.setVisibility(View.VISIBLE);

                pdLoadCustomer.setVisibility(View.GONE);
                tvProgressMessage.setText(session.getResourceString(R.string.error));

            }


              @Override
              public void onPageFinished(WebView view, String url) {
                // After an error the WebView is GONE, so this check keeps the error message on
                // screen.
                if (wvAbout.getVisibility() == View.VISIBLE) llProgress.setVisibility(View.GONE);
            }

        });
        if(session.isNetworkAvailable()) {
            wvAbout.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            wvAbout.loadUrl(session.getResourceString(R.string.terms));

        }
        else
        {
            // Offline, cached content is used even when stale, and the network is tried only if
            // nothing is cached.
            wvAbout.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            wvAbout.loadUrl(session.getResourceString(R.string.terms));

        }

    }

}
