/*
 * Shows a full-screen web page inside the app, with the URL and an optional title taken from the
 * launching Intent; the title decides whether the titled navigation bar or the plain top bar is
 * shown. onCreate binds views by name through JRI and then calls init, which configures the
 * WebView and installs an IngameWebViewClient whose events come back through WebViewClientListener
 * to toggle the back button and the not-found layout. Image picking for page file inputs leaves
 * through startActivityForResult and returns in onActivityResult, with mFilePathCallback holding
 * the pending callback between the two. Both close buttons and the hardware back key end in
 * doWebviewClose, and onDestroy tears the WebView down.
 */
package com.minoza.nwebviewplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class IngameWebViewActivity extends FragmentActivity {

    private static final String Tag = "Unity";

    /**
     * Set to true by the first page-finished, error or HTTP-error callback and never reset.
     */
    private boolean mbViewOpened = false;
    private WebView mIngameWebView;
    /**
     * Both strings default to empty so init can call isEmpty and equals on them even when the
     * Intent carries no extras.
     */
    private String mUrl = "";
    private String mTitle = "";

    private RelativeLayout mLayoutNotFound;
    private RelativeLayout mLayoutTop;
    private RelativeLayout mLayoutTopNavigation;
    private TextView mTxtTitle;
    private RelativeLayout mBtnNavigationClose;
    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnClose;

    /**
     * The decor view and its visibility flags as they were at creation; hideSoftHomeKey ORs the
     * immersive flags onto this saved base each time, so the base itself never changes.
     */
    private View mDecorView;
    private int mUiOption;

    /**
     * Pending file-chooser callback from onShowFileChooser; it is answered and cleared in
     * onActivityResult, or answered with null before a newer chooser replaces it.
     */
    private ValueCallback mFilePathCallback = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive mode is applied before the layout is set, using the starting flags read from
        // the same decor view.
        mDecorView = getWindow().getDecorView();
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        hideSoftHomeKey(mDecorView, mUiOption);

        // Layout and view ids are looked up by name through JRI, so these strings must match
        // resource names in the host package; getIdentifier gives 0 for a name it cannot find.
        setContentView(JRI.layout(this, "ingame_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        mLayoutTopNavigation = findViewById(JRI.id(this, "webview_topbar_navigation_layout"));
        mLayoutTop = findViewById(JRI.id(this, "webview_topbar_layout"));
        mLayoutNotFound = findViewById(JRI.id(this, "webview_not_found"));
        mTxtTitle = findViewById(JRI.id(this, "webview_topbar_navigation_title"));
        mBtnNavigationClose = findViewById(JRI.id(this, "webview_topbar_navigation_close_btn"));
        mBtnBack = findViewById(JRI.id(this, "webview_back_iv"));
        mBtnClose = findViewById(JRI.id(this, "webview_close_iv"));

        mIngameWebView = findViewById(JRI.id(this, "webview_content"));

        // init uses the view fields directly, so it must run after every lookup above.
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system can drop immersive mode while the window lacks focus, so the flags are
        // reapplied whenever focus returns.
        if(hasFocus){
            hideSoftHomeKey(mDecorView, mUiOption);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 15003 is the request code onShowFileChooser passes to startActivityForResult; any other
        // code goes to the superclass.
        if(requestCode == 15003) {
            if(resultCode == Activity.RESULT_OK) {
                // On Lollipop and later parseResult turns the returned Intent into the Uri array
                // the callback expects; the older branch wraps the single data Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                } else {
                    mFilePathCallback.onReceiveValue(new Uri[]{intent.getData()});
                }

                mFilePathCallback = null;
            } else {
                // A cancelled or failed pick answers the callback with null, so the page's file
                // input is released and can be opened again.
                if(mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // History and both memory and disk cache are cleared before destroy, and the field is
        // nulled so listener callbacks that check it return early.
        if(mIngameWebView != null) {
            mIngameWebView.removeAllViews();
            mIngameWebView.clearHistory();
            mIngameWebView.clearCache(true);
            mIngameWebView.destroyDrawingCache();
            mIngameWebView.destroy();
            mIngameWebView = null;
        }
        super.onDestroy();
    }

    private void init(){
        //---- get intent data ----
        Bundle bundle = getIntent().getExtras();
        // Missing extras or missing keys leave both strings empty.
        if (bundle != null) {
            mUrl = bundle.getString("webview_url", "");
            mTitle = bundle.getString("webview_title", "");
        }

        Log.d(Tag,"IngameWebViewActivity: Init - webview_url: " + mUrl+", mTitle: "+mTitle);

        // The plain top bar and the back button start hidden; the back button appears only once
        // onPageFinished finds history to go back to.
        mLayoutTop.setVisibility(View.GONE);
        mBtnBack.setVisibility(View.GONE);

        //---- Navigation & TopBar Hide or Show ----
        if(mTitle.isEmpty()){
            mLayoutTopNavigation.setVisibility(View.GONE);
            mLayoutTop.setVisibility(View.VISIBLE);
        }
        else{
            mLayoutTopNavigation.setVisibility(View.VISIBLE);
            mTxtTitle.setText(mTitle);
        }

        //---- WebView Init ----
        mIngameWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Both close buttons share one listener, so the top bar and the navigation bar close the
        // same way.
        mBtnBack.setOnClickListener(new OnBackBtnClickListener());
        mBtnClose.setOnClickListener(new OnCloseBtnClickListener());
        mBtnNavigationClose.setOnClickListener(new OnCloseBtnClickListener());

        // The hardware back key closes the activity rather than stepping back through history;
        // history back is only through mBtnBack.
        mIngameWebView.setOnKeyListener(new OnWebViewKeyListener());

        WebSettings webSettings = mIngameWebView.getSettings();
        // JavaScript may open windows without a user gesture, DOM storage is on so pages can keep
        // local data, and zoom is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        // Mixed content mode exists only from Lollipop on; NEVER_ALLOW keeps an HTTPS page from
        // loading HTTP subresources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Every URL first passes through IngameWebViewClient, which decides whether it stays here
        // or opens in another app, and then forwards page events to WebViewClientListener.
        mIngameWebView.setWebViewClient(new IngameWebViewClient(this, new WebViewClientListener()));

        mIngameWebView.setWebChromeClient(new WebChromeClient(){
            // Overridden only to defer to the default alert handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            /**
             * For Andoid 5.0+
             * Android 이미지 업로드
             */
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null first, so at most one callback is
                // pending at a time.
                if(mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }

                mFilePathCallback = filePathCallback;

                // Only images are offered, whatever accept types the page listed in
                // fileChooserParams.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                startActivityForResult(intent, 15003);

                // Returning true tells the WebView this code has taken the callback and will
                // answer it.
                return true;
            }
        });

        // Example: an empty mUrl makes new URL throw MalformedURLException, so isValidURL returns
        // false and the not-found layout replaces the WebView.
        if(!isValidURL(mUrl))
        {
            Log.d(Tag,"IngameWebViewActivity: Init - url empty or not valid!!");
            if (mIngameWebView != null) { mIngameWebView.setVisibility(View.GONE); }
            if (mLayoutNotFound != null) { mLayoutNotFound.setVisibility(View.VISIBLE); }
        }

        mIngameWebView.loadUrl(mUrl);
    }

    public boolean isValidURL(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }

    /**
     * Only the cache is cleared here; the full teardown follows in onDestroy after finish.
     */
    private void doWebviewClose() {
        if(mIngameWebView != null) {
            mIngameWebView.clearCache(true);
        }
        finish();
    }

    //================================================ Listener ===================================
    private class OnBackBtnClickListener implements View.OnClickListener
    {
        /**
         * Steps back one history entry; the button is visible only when onPageFinished last saw
         * canGoBack true.
         */
        public void onClick(View v) {
            mIngameWebView.goBack();
        }
    }

    private class OnCloseBtnClickListener implements View.OnClickListener
    {
        public void onClick(View v) {
            // Any page still loading is stopped before the activity finishes.
            if(mIngameWebView != null) {
                mIngameWebView.stopLoading();
            }

            doWebviewClose();
        }
    }

    private class OnWebViewKeyListener implements View.OnKeyListener
    {

        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the ACTION_DOWN of the back key closes, so the matching ACTION_UP cannot
            // trigger a second close; true consumes the event and other keys pass on to the
            // WebView.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (mIngameWebView != null) {
                    mIngameWebView.stopLoading();
                }

                doWebviewClose();
                return true;
            }

            return false;
        }
    }

    //============================================================================================
    private void startFileUpload(int resultCode, Intent intent, ValueCallback mUploadMessage, ValueCallback mUploadMessageArray) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(intent == null || resultCode != RESULT_OK ? null : intent.getData());
            return;
        } else if (mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(intent == null || resultCode != RESULT_OK ? null : new Uri[]{Uri.parse(intent.getDataString())});
            return;
        }
    }

    //===========================================================================================

    private class WebViewClientListener implements IngameWebViewClient.WebEventListener
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d(Tag,"IngameWebViewActivity: WebViewClientListener::onPageStarted: "+url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.d(Tag,"IngameWebViewActivity: WebViewClientListener::onPageFinished: "+url);
            if(mbViewOpened != true)
            {
                mbViewOpened = true;
            }

            if(mIngameWebView == null) return;

            // Back button visibility follows the history after every finished page, for example
            // hidden on the first page and shown once a link has been followed.
            if(mIngameWebView.canGoBack())
            {
                mBtnBack.setVisibility(View.VISIBLE);
            }
            else
            {
                mBtnBack.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d(Tag,"IngameWebViewActivity: WebViewClientListener::onReceivedError: "+description);

            if(mbViewOpened != true)
            {
                mbViewOpened = true;
            }

            // Only a failure of the exact URL from the Intent switches to the not-found layout and
            // plain top bar; failures of other pages or subresources are only logged.
            if(!mUrl.equals(failingUrl)) return;

            if (mIngameWebView != null) { mIngameWebView.setVisibility(View.GONE); }
            if (mLayoutNotFound != null) { mLayoutNotFound.setVisibility(View.VISIBLE); }
            if (mLayoutTop != null) { mLayoutTop.setVisibility(View.VISIBLE); }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This newer error form is only logged; the not-found switch is made in the overload
            // above and in onReceivedHttpError.
            Log.d(Tag,"IngameWebViewActivity: WebViewClientListener::onReceivedError: "+request.getUrl().toString() +", Error: "+error.getDescription());

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.d(Tag,"IngameWebViewActivity: WebViewClientListener::onReceivedHttpError: "+request.getUrl().toString() +", ResponseCode: "+errorResponse.getStatusCode());

            if(mbViewOpened != true)
            {
                mbViewOpened = true;
            }

            // Example: a 404 or 500 for exactly mUrl shows the not-found layout, while a 403 for
            // mUrl or a 404 for an image on the page is only logged; the exact string match means
            // a URL differing only by a trailing slash does not count.
            if(!mUrl.equals(request.getUrl().toString())) return;

            if(errorResponse.getStatusCode() != 404 && errorResponse.getStatusCode() != 500) return;

            if (mIngameWebView != null) { mIngameWebView.setVisibility(View.GONE); }
            if (mLayoutNotFound != null) { mLayoutNotFound.setVisibility(View.VISIBLE); }
            if (mLayoutTop != null) { mLayoutTop.setVisibility(View.VISIBLE); }
        }
    };

    /////////////////////////////////////////////////////////////
    public static void hideSoftHomeKey(View v, int uiOption){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            //for new api versions.
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        v.setSystemUiVisibility(uiOption);
    }
}
