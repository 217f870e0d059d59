/*
 * Hosts a web page in a WebView under a title bar, taking its url, title and page type from the
 * fragment arguments. The constructor with url and title fills the arguments, and setType adds the
 * type. initViews reads the type when the view is created, so setType must be called after that
 * constructor and before the view exists. A MAIN page shows the logo and hides the back button,
 * while any other type shows the back button. Back steps through the web history before leaving
 * the fragment, page scripts can call play through a JavaScript bridge, and downloads are handed
 * to another app.
 */
package com.telritec.epg.pad.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.pad.R;

import tv.danmaku.ijk.media.example.activities.VideoActivity;

public class WebViewFragment extends BaseFragment {

    static final String TAG = "WebViewFragment";
    public static final String TYPE_MAIN = "MAIN";
    public static final String TYPE_SUB = "SUB";

    /**
     * Defaults to MAIN and is overwritten in initViews from the arguments.
     */
    public String type = TYPE_MAIN;

    /** For the system, which restores the page with the arguments it saved. */
    public WebViewFragment() {
    }

    public WebViewFragment(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        setArguments(bundle);
    }

    public void setType(String type){
        // Writes into the arguments bundle, so arguments must already be set, as the two-argument
        // constructor does.
        getArguments().putString("type", type);
    }


    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kemeistore, container,
                false);
        initViews(view);
        return view;
    }

    @Override
    public void onBackPress() {
        if (mWebView == null) {
            super.onBackPress();
        } else {
            WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();//获取webview 的历史偏移量
            Log.d(LOG_TAG, "onBackPress: " + mWebBackForwardList.getSize());
            Log.d(LOG_TAG, "onBackPress: " + mWebView.getOriginalUrl());

            // Goes back within the page history first; only when there is no history does the
            // fragment itself handle Back.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPress();
            }
        }
    }

    private void initViews(View view) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getArguments().getString("title"));
        ImageView imageViewButtonBack = (ImageView) view.findViewById(R.id.iv_title_back);
        imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        ImageView imageViewLogo = (ImageView) view.findViewById(R.id.iv_title_logo);

        // A missing type falls back to MAIN.
        type = getArguments().getString("type", TYPE_MAIN);
        if (type.equals(TYPE_MAIN)){
            imageViewButtonBack.setVisibility(View.GONE);
            imageViewLogo.setVisibility(View.VISIBLE);
        } else {
            imageViewButtonBack.setVisibility(View.VISIBLE);
            imageViewLogo.setVisibility(View.GONE);
        }

        mWebView = (WebView) view.findViewById(R.id.webViewKeMei);
        // Needed for the page's scripts, including calls to the OttJsInject bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getArguments().getString("url"));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                WebView.HitTestResult hitTestResult = view.getHitTestResult();

                // When the URL is non-empty and the WebView gives no hit-test result, the URL is
                // loaded in this WebView and reported as handled; otherwise the default decision
                // applies.
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    view.loadUrl(url);
                    ret = true;
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }

                return ret;
            }
        });

        // Exposes this fragment to page scripts as OttJsInject. Only methods marked
        // @JavascriptInterface, here play, can be called from script.
        mWebView.addJavascriptInterface(this, "OttJsInject");

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long
                    contentLength) {
                Log.i(TAG, "url=" + url);
                Log.i(TAG, "userAgent=" + userAgent);
                Log.i(TAG, "contentDisposition=" + contentDisposition);
                Log.i(TAG, "mimetype=" + mimetype);
                Log.i(TAG, "contentLength=" + contentLength);

                // Opens the download URL with an ACTION_VIEW intent, so another app handles the
                // file.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from page scripts; starts the video player with the given path and title.
     */
    @JavascriptInterface
    public void play(String videoPath, String videoTitle) {
        VideoActivity.intentTo(getContext(), videoPath, videoTitle);
    }
}
