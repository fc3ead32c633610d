/*
 * Opens IngameWebViewActivity through Robolectric with a URL and a title in its intent. It then
 * checks the layout, the close and back handling, and the WebViewClient and WebChromeClient that
 * the screen installs. Views are found by resource name through JRI.id, and the web clients are
 * taken from the WebView's shadow and called directly to simulate page events. ShadowActivity
 * records the intents the screen starts, and the file chooser test relies on the
 * ShadowFileChooserParams shadow registered in Config.
 */
package com.minoza.nwebviewplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.taldavia.wot.ShadowFileChooserParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 17: the in-game web view as Unity's scripts open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class IngameWebViewActivityTest {

    private static final String URL = "https://example.com/notice";

    private IngameWebViewActivity activity;

    /**
     * A null URL leaves out both extras, the title included.
     */
    private IngameWebViewActivity open(String url, String title) {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("webview_url", url).putExtra("webview_title", title);
        }
        // setup takes the activity through creation and resume, so the views exist and the first
        // load has been issued before any check.
        activity = Robolectric.buildActivity(IngameWebViewActivity.class, intent).setup().get();
        return activity;
    }

    private View view(String name) {
        return activity.findViewById(JRI.id(activity, name));
    }

    private WebView webView() {
        return (WebView) view("webview_content");
    }

    /**
     * This request is for the main frame, and errors are judged by its URL.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aTitledPageShowsTheNavigationBarAndLoadsTheUrl() {
        open(URL, "Notice");
        // A non-empty title shows the navigation bar with that title and hides the plain top bar.
        assertEquals(View.VISIBLE, view("webview_topbar_navigation_layout").getVisibility());
        assertEquals("Notice", ((TextView) view("webview_topbar_navigation_title")).getText().toString());
        assertEquals(View.GONE, view("webview_topbar_layout").getVisibility());
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.GONE, view("webview_not_found").getVisibility());
        // The WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView().getSettings().getMixedContentMode());
    }

    @Test
    public void withoutATitleTheTopBarShowsAndWithoutAUrlTheNotFoundView() {
        // An empty title counts as no title, so the plain top bar shows instead.
        open(URL, "");
        assertEquals(View.GONE, view("webview_topbar_navigation_layout").getVisibility());
        assertEquals(View.VISIBLE, view("webview_topbar_layout").getVisibility());

        // A missing URL and a string that is not a URL both hide the WebView behind the not-found
        // view.
        for (String url : new String[] {null, "not a url"}) {
            open(url, "Notice");
            assertEquals(View.GONE, webView().getVisibility());
            assertEquals(View.VISIBLE, view("webview_not_found").getVisibility());
        }
    }

    @Test
    public void theCloseButtonsAndTheBackKeyCloseTheScreen() {
        open(URL, "Notice");
        // Each layout has its own close button, and either one finishes the activity.
        view("webview_topbar_navigation_close_btn").performClick();
        assertTrue(activity.isFinishing());
        open(URL, "");
        view("webview_close_iv").performClick();
        assertTrue(activity.isFinishing());
        open(URL, "");
        // The device's WebView hands its key events to the listener the screen set on it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView(), "mListenerInfo"), "mOnKeyListener");
        // The back key is consumed, so the listener returns true, and the screen closes.
        assertTrue(keys.onKey(webView(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackButtonShowsWhileThePageCanGoBackAndGoesBack() {
        open(URL, "");
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The back icon follows canGoBack each time a page finishes, so it stays hidden while
        // there is no history.
        client.onPageFinished(webView(), URL);
        assertEquals(View.GONE, view("webview_back_iv").getVisibility());

        // The shadow's flag only matters when the next page finishes, which is why onPageFinished
        // is called again.
        shadowOf(webView()).setCanGoBack(true);
        client.onPageFinished(webView(), URL + "/next");
        assertEquals(View.VISIBLE, view("webview_back_iv").getVisibility());
        view("webview_back_iv").performClick();
        // Pressing the back icon calls goBack on the WebView exactly once.
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
    }

    @Test
    public void onlyErrorsForTheOpenedUrlShowTheNotFoundView() {
        open(URL, "Notice");
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // A failed subresource and a 403 on the page both leave the WebView showing.
        client.onReceivedError(webView(), -2, "host lookup", "https://example.com/other.js");
        client.onReceivedHttpError(webView(), request(URL), new WebResourceResponse("text/html", "utf-8", 403, "Forbidden", null, null));
        assertEquals(View.VISIBLE, webView().getVisibility());
        // A 404 for the opened URL shows the not-found view and swaps the navigation bar for the
        // plain top bar.
        client.onReceivedHttpError(webView(), request(URL), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, view("webview_not_found").getVisibility());
        assertEquals(View.VISIBLE, view("webview_topbar_layout").getVisibility());

        open(URL, "Notice");
        // A network error for the opened URL itself hides the WebView.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "host lookup", URL);
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals(View.VISIBLE, view("webview_not_found").getVisibility());
    }

    @Test
    public void storePagesAndAppLinksLeaveForAViewIntentOtherPagesStayInside() {
        open(URL, "Notice");
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // Store pages on the web and the market scheme leave through an ACTION_VIEW intent, and
        // the method returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://play.google.com/store/apps/details?id=com.taldavia.wot"));
        assertEquals("https://play.google.com/store/apps/details?id=com.taldavia.wot", shadow.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView(), "market://details?id=com.taldavia.wot"));
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // A custom scheme stays inside while no activity resolves it, and it leaves once one is
        // registered.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "chatapp://open"));
        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse("chatapp://open"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(appLink, new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(webView(), "chatapp://open"));
        assertEquals(appLink.getData(), shadow.getNextStartedActivity().getData());
        // An ordinary page loads in place, and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.com/next"));
        assertNull(shadow.getNextStartedActivity());

        // A store page is also caught when it starts loading, without any override call.
        client.onPageStarted(webView(), "https://play.google.com/store", null);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        // A client made without a listener handles page events the same way.
        client = new IngameWebViewClient(activity);
        client.onPageStarted(webView(), URL, null);
        client.onPageFinished(webView(), URL);
        client.onReceivedError(webView(), -2, "host lookup", URL);
        assertNull(shadow.getNextStartedActivity());
        client.onPageStarted(webView(), "https://play.google.com/store", null);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void theFileChooserPicksAnImageAndACancelGivesNull() {
        open(URL, "Notice");
        final List<Uri[]> picked = new ArrayList<Uri[]>();
        ValueCallback<Uri[]> callback = picked::add;

        // The chooser is accepted, and it starts an image picker for result code 15003.
        assertTrue(shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(15003, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        // The picked URI reaches the callback as a one-element array.
        shadowOf(activity).callOnActivityResult(15003, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[] {Uri.parse("content://media/1")}, picked.get(0));

        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), callback, null);
        // A cancelled pick hands the callback null, not an empty array.
        shadowOf(activity).callOnActivityResult(15003, Activity.RESULT_CANCELED, null);
        assertNull(picked.get(1));
    }
}
