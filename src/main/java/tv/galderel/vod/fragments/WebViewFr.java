/*
 * Shows the page at the URL carried in a serialized WebViewData inside an in-app WebView with
 * JavaScript turned on, and puts the upper-cased title in the header. newInstance stores the data
 * in the arguments, onCreate reads it back, and onViewCreated sets up the header, starts the
 * loading spinner and loads the URL. A WebViewClient keeps each link navigation inside the same
 * WebView and hides the spinner when a page finishes or fails. Its callbacks share the loadingPage
 * and redirecting flags, which keep the spinner up while a redirect chain is still running.
 */
package tv.galderel.vod.fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.galderel.vod.R;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.utilities.Helper;

/**
 * Load page within WebView.
 *
 * Fragment that opens the URL from its WebViewData inside an in-app WebView and covers the
 * load with a progress spinner.
 */
public class WebViewFr extends BaseFragment {

    private static final String logTag = WebViewFr.class.getSimpleName();
    /**
     * Cleared when a navigation is taken over, and set again when a page finishes with no redirect
     * pending. If a second takeover happens while it is still false, that takeover counts as a
     * redirect.
     */
    boolean loadingPage = true;
    /**
     * Set when a navigation is taken over before the previous one has finished. The next
     * onPageFinished then keeps the spinner up and only clears this flag.
     */
    boolean redirecting = false;
    DataStore dataStore;
    private WebViewData webViewData;

    public static WebViewFr newInstance(WebViewData webViewData) {
        WebViewFr fr = new WebViewFr();
        fr.initialize();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putSerializable("WebViewData", webViewData);
        fr.setArguments(args);
        return fr;
    }

    //region ---------- Lifecycle -----------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        if (getArguments() != null)
            webViewData = (WebViewData) getArguments().getSerializable("WebViewData");

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.layout_web_view, container, false);
        Helper.setupRootView(view);

        return view;
    }

    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");
        // webViewData comes only from the arguments, so the fragment must be built through
        // newInstance or this line fails on a null.
        String title = webViewData.title.toUpperCase();
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        String url = webViewData.url;
        Log.d(logTag, "URL: " +url);

        final WebView webView = view.findViewById(R.id.webView1);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        ProgressDialogMgr.getInstance().show(dataStore.translateString("_Loading_")); // start progress spinner

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Trace: a link sets loadingPage to false, and a redirect before any finish sets
                // redirecting to true. The first finish sees redirecting, keeps the spinner and
                // clears the flag. The next finish sets loadingPage to true and hides the spinner.
                if (!redirecting) {
                    loadingPage = true;
                }
                if (loadingPage && !redirecting) {
                    ProgressDialogMgr.getInstance().hide(); // stop progress spinner
                } else {
                    redirecting = false;
                }
                Log.d(logTag, "onPageFinished");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                ProgressDialogMgr.getInstance().hide(); // stop progress spinner
                // Forwards to the older overload, which also hides the spinner, so both error
                // overloads end in the same handling.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ProgressDialogMgr.getInstance().hide(); // stop progress spinner
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!loadingPage) {
                    redirecting = true;
                }

                loadingPage = false;
                // Loading the URL here and returning true keeps the navigation inside this WebView
                // instead of handing it to the system.
                webView.loadUrl(url);
                return true;
            }
        });
        adjustLayout();
    }

    @Override
    public void adjustLayout() {
    }
    //endregion
}
