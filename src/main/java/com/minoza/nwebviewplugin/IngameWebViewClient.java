/*
 * Decides for each URL the WebView meets whether it stays in the WebView or goes out through an
 * ACTION_VIEW Intent, and relays page and error events to an optional WebEventListener.
 * getLinkType sorts URLs three ways: anything not starting with "http" is an app link, an http(s)
 * URL whose host contains a listed outer domain is an outer link, and every other one is an inner
 * link. Outer links are sent to other apps from both onPageStarted and shouldOverrideUrlLoading,
 * while app links leave only when some activity can resolve them. The Activity given at
 * construction starts those Intents and supplies the PackageManager.
 */
package com.minoza.nwebviewplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IngameWebViewClient extends WebViewClient{
    private static final String Tag = "Unity";

    private static final String[] OUTER_SERVICE_DOMAIN = {
            "play.google.com"
    };

    /**
     * Return values of getLinkType.
     */
    public static final int INNER_WEB_LINK = 0;
    public static final int OUTER_WEB_LINK = 1;
    public static final int APP_LINK       = 2;

    private WebEventListener webEventListener;
    private Activity activity;

    /**
     * Without a listener, events are only logged while link routing still applies.
     */
    public IngameWebViewClient(Activity activity){
        this.activity    = activity;
    }

    public IngameWebViewClient(Activity activity, WebEventListener webEventListener){
        this.activity           = activity;
        this.webEventListener   = webEventListener;
    }

    public void onPageStarted (WebView view, String url, Bitmap favicon)
    {
        Log.d(Tag,"IngameWebViewClient::onPageStarted: "+url);

        super.onPageStarted(view, url, favicon);

        int type = getLinkType(url);

        // Catches outer links that reach page loading, including one passed to loadUrl, which does
        // not go through shouldOverrideUrlLoading; the listener is not told about such pages.
        if( type == OUTER_WEB_LINK ) {
            view.stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);

        }else {
            // 엑티비티쪽으로 페이지로딩으로 전송....
            if (webEventListener != null) { webEventListener.onPageStarted(view, url, favicon); }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        Log.d(Tag, "IngameWebViewClient::onPageFinished: " + url);

        // The listener runs before the superclass method here, unlike the other callbacks.
        if (webEventListener != null) { webEventListener.onPageFinished(view, url); }
        super.onPageFinished(view, url);
    }

    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
    {
        Log.d(Tag,"IngameWebViewClient::onReceivedError: "+failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (webEventListener != null) { webEventListener.onReceivedError(view, errorCode, description, failingUrl); }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (webEventListener != null) { webEventListener.onReceivedError(view, request, error); }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (webEventListener != null) { webEventListener.onReceivedHttpError(view, request, errorResponse); }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){

        // Returning true means this code handled the URL and the WebView does not load it; false
        // lets the WebView load it itself.
        int type = getLinkType(url);

        if( type == OUTER_WEB_LINK ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);

            return true;
        }else if(type == APP_LINK) {
            if(isAvailableIntent(url)) {
                // startActivity can still throw, for example ActivityNotFoundException; the
                // exception is swallowed and the URL still counts as handled.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // not available anything!!
                }

                return true;
            }else{
                return false;
            }
        }else{
            // Inner links with history are loaded through loadUrl and reported handled, while on
            // the first page false lets the WebView navigate itself; in both cases the page stays
            // in this WebView.
            if(view.canGoBack()) {
                view.loadUrl(url);
                return true;
            }else {
                return false;
            }
        }
    }

    private int getLinkType(String url){
        if( isWebLink(url) ){
            if( isServiceDomain(url) ){
                return INNER_WEB_LINK;
            }else{
                return OUTER_WEB_LINK;
            }
        }else{
            return APP_LINK;
        }
    }

    /**
     * A plain prefix test, so http, https and any other string starting with "http" count as web
     * links.
     */
    private boolean isWebLink(String url){
        if(url.startsWith("http"))
            return true;
        else
            return false;
    }

    public boolean isServiceDomain(String url){
        Pattern regex  = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(/?)");
        Matcher matcher = regex.matcher(url);

        if( matcher.find() ){

            String domainUrl = matcher.group(2);
            for( String uri : OUTER_SERVICE_DOMAIN ){
                if( domainUrl.contains( uri ) ){
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isAvailableIntent(String uri) {

        // Accepted as a substring anywhere in the string, without asking the PackageManager.
        if(uri.contains("market://details")) {
            return true;
        }

        Uri mUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);

        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, which
        // startActivity needs for an implicit Intent.
        List<ResolveInfo> lstInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (lstInfo == null) {
            return false;
        } else if (lstInfo.size() <= 0) {
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    public interface WebEventListener
    {
        void onPageStarted (WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
        void onReceivedError (WebView view, int errorCode, String description, String failingUrl);
        //## for android versions or above marshmallow
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }
}
