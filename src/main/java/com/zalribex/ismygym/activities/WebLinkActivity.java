/*
 * Shows a web page in the parent's web view, using the URL from the "extraWebLink" extra and the
 * title from "extraWebTitle". Every web view callback is empty here, and onCommandRecevied returns
 * false for every command.
 */
package com.zalribex.ismygym.activities;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.zalribex.ismygym.R;

import java.util.Map;

public class WebLinkActivity extends WebViewParentActivity {

    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupLink();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_web_link;
    }

    @Override
    protected String getNavBarTitle() {

        // getStringExtra returns null when the extra is absent, and that null is returned as the
        // title.
        return getIntent().getStringExtra("extraWebTitle");
    }

    private void setupLink()
    {
        // The link is read after super.onCreate and passed to openUrl as it is, with no emptiness
        // check.
        link = getIntent().getStringExtra("extraWebLink");
        openUrl(link);
    }

    @Override
    protected void onPageStarted(String url) {

    }

    @Override
    protected void onPageFinished(String url) {

    }

    @Override
    protected void onDialogConfirm(String title, String message) {

    }

    @Override
    protected void onDialogCancel(String title, String message) {

    }

    @Override
    protected void onOpenUrl(String url) {

    }

    @Override
    protected boolean onCommandRecevied(String command, Map<String, String> params) {

        // false is returned for any command, since this screen acts on none of them.
        return false;
    }

    @Override
    protected void onReceivedError(WebResourceRequest request, WebResourceError error) {

    }

    @Override
    protected void onReceivedHttpError(WebResourceRequest request, WebResourceResponse response) {

    }

    @Override
    protected void onDownloadFileStart(String url) {

    }

    @Override
    protected void onAlertConfirm(String url, String message) {

    }
}
