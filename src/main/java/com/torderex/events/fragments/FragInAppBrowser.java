/*
 * Opens the caller's link in a WebView under a title bar colored by the interest, with a loader
 * that hides once the final page finishes. The interest and link must be set before start, since
 * findViews reads both. onStart calls findViews, which sets up zoom and JavaScript, keeps followed
 * links inside the view, normalizes the link and loads it. Two flags tell a redirect's page finish
 * apart from the last one.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

public class FragInAppBrowser extends Fragment implements View.OnClickListener {
    private Interests interest;
    private ActMain root;

    private TextViewNormal lbltitle,lblBack;
    private GoogleProgressBar loader;
    private RelativeLayout titlebar;
    private String link = "";
    private  WebView webView;

    /**
     * True while no load is in progress.
     */
    private boolean loadingFinished = true;
    /**
     * True when a new URL was requested before the previous load finished.
     */
    private boolean redirect = false;

    public void setInterest(Interests interest) {
        this.interest = interest;
    }

    public void setLink(String link) {
        this.link = link;
    }

    private void findViews() {
        View v = getView();
        titlebar = (RelativeLayout) v.findViewById(R.id.titlebar);
        lbltitle = (TextViewNormal) v.findViewById(R.id.lbltitle);
        lblBack = (TextViewNormal) v.findViewById(R.id.lblBack);
        lblBack.setOnClickListener(this);
        webView = (WebView) v.findViewById(R.id.webView1);
        loader = (GoogleProgressBar) v.findViewById(R.id.loader);

        lbltitle.setText(interest.getName());
        titlebar.setBackgroundColor(getResources().getColor(interest.getColor()));

        // From Honeycomb up, pinch zoom works without on-screen buttons; older versions get no
        // built-in zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
        else {
            webView.getSettings().setBuiltInZoomControls(false);
        }

        // Javascript enabled on webview
        webView.getSettings().setJavaScriptEnabled(true);


        webView.setWebViewClient(new WebViewClient(){
            // Keeps every followed link in this view; returning true marks the load as handled
            // here, and a request made mid-load marks a redirect.
            public boolean shouldOverrideUrlLoading(final WebView view,final String urlNewString) {
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                view.loadUrl(urlNewString);
                return true;
            }
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap facIcon) {
                loadingFinished = false;
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                if(!redirect){
                    loadingFinished = true;
                    loader.setVisibility(View.GONE);
                }

                if (!loadingFinished || redirect) {
                    redirect = false;
                }

            }
        });

        // The normalized form is also stored back into link.
        link = IRoidAppHelper.correctURLFormat(link);
        webView.loadUrl(link);


        // The support Fragment requires super.onStart() on every start and throws otherwise;
        // onStart relies on this call.
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_in_app_browser, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        root = (ActMain) activity;
    }

    @Override
    public void onStart() {
        // super.onStart() is reached through findViews.
        findViews();
    }

    @Override
    public void onClick(View v) {
        // Pops the top back stack entry, returning to the screen that opened the browser.
        if(lblBack == v){
            root.getSupportFragmentManager().popBackStack();
        }
    }
}
