/*
 * Shows one web page in a WebView inside a pull-to-refresh layout, starting from the URL passed to
 * newInstance. requestUrl reads the session's token, staff id and company id from shared
 * preferences, configures the WebView, and loads the current URL with those values appended as
 * query parameters. A WebViewClient intercepts each navigation: certain scheme words switch
 * MainActivity's pager, step back in history, open a download link in another app or ask to log
 * out, and any other link is loaded again with the session parameters. mCurrentUrl tracks the page
 * last navigated to so the host can read it, and the refresh spinner stops once page progress
 * reaches 100.
 */
package cn.mimeria.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mimeria.app.MainActivity;
import cn.mimeria.app.R;
import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.views.DialogCommon;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class WebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "WebFragment";

    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;

    /**
     * Holds the page last navigated to: set from the argument in initView, then updated on each
     * intercepted load or back step, so it can differ from the start URL.
     */
    private String mCurrentUrl;

    public WebFragment() {
    }

    /**
     * The start URL is stored under the "url" key, which both initView and isAppHost read back
     * from the arguments.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "initView");
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        mRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mWebView = rootView.findViewById(R.id.webView);

        Bundle arguments = getArguments();
        mCurrentUrl = arguments.getString("url");

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        // Shows the spinner before the first load; the WebChromeClient below clears it at full
        // progress.
        setRefreshing(true);

        requestUrl();
    }

    @SuppressLint("AddJavascriptInterface")
    @SuppressWarnings("deprecation")
    protected void requestUrl() {
        String company_id = SPStaticUtils.getString("company_id");
        String staff_id = SPStaticUtils.getString("staff_id");
        String token = SPStaticUtils.getString("token");
        // Rebuilt from shared preferences on every call, so a refresh picks up a changed token.
        // Example: token abc, staff 5, company 9 gives
        // token=abc&staff_id=5&company_id=9&platform=android&version= followed by the version
        // name.
        final String uri_param = "token=" + token + "&staff_id=" + staff_id + "&company_id=" + company_id + "&platform=android&version=" + AppUtils.getVersionName(mContext);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // With caching off, a refresh fetches the page again from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "Progress:" + newProgress);
                // Progress arrives in steps, and only the final value ends the refresh animation.
                if (newProgress >= 100) {
                    setRefreshing(false);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                final String uri_app = "app:";
                final String uri_book = "book:";
                final String uri_tel = "tel:";
                final String uri_logout = "logout:";
                final String uri_back = "back:";
                Log.i(TAG, url);

                // The checks use contains, not a prefix test, so a scheme word anywhere in the URL
                // matches and the first matching check wins. Returning true stops the WebView from
                // loading the URL itself.
                if (url.contains(uri_tel)) {
                    return true;
                }

                // Switches the host activity's pager to page 0 instead of loading anything.
                if (url.contains(uri_app)) {
                    ((MainActivity) getActivity()).setViewPager(0);
                    return true;
                }

                if (url.contains(uri_book)) {
                    ((MainActivity) getActivity()).setViewPager(2);
                    return true;
                }

                if (url.contains(uri_back)) {
                    // With no history the request is simply consumed. Otherwise the entry one
                    // before the current index is where goBack lands, so it is recorded first;
                    // e.g. history [A, B, C] at index 2 records B.
                    if (!mWebView.canGoBack()) return true;
                    WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                    int currentIndex = webBackForwardList.getCurrentIndex() - 1;
                    WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(currentIndex);

                    setCurrentUrl(webHistoryItem.getUrl());
                    mWebView.goBack();
                    return true;
                }

                // Download pages are handed to whatever app handles ACTION_VIEW for the URL, and
                // the WebView stays on its current page.
                if (url.contains("home/down/index")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    return true;
                }

                // Logging out waits for the user to confirm in the dialog; the current URL is not
                // changed and nothing loads.
                if (url.contains(uri_logout)) {
                    new DialogCommon(mContext, new DialogCommon.OnClickListener() {

                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();

                            logout();
                        }
                    })
                            .setTitle("退出帐号")
                            .setContent("您确认要退出当前帐号吗？")
                            .setContentGravity(Gravity.CENTER_HORIZONTAL)
                            .show();
                } else {
                    // Every other link is recorded and reloaded through withParams, so in-app
                    // links carry the session parameters too.
                    setCurrentUrl(url);
                    view.loadUrl(withParams(url, uri_param));
                }

                return true;
            }
        });

        Log.i(TAG, mCurrentUrl);
        // This is the only direct load; later navigations pass through shouldOverrideUrlLoading.
        mWebView.loadUrl(withParams(mCurrentUrl, uri_param));
    }

    /** The app's own pages get the session's parameters, once, after any query of their own. */
    private String withParams(String url, String params) {
        if (!isAppHost(url) || url.contains(params)) return url;
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    private boolean isAppHost(String url) {
        // Compares against the original argument rather than mCurrentUrl, so the app's host stays
        // fixed while the user navigates. Hosts are compared ignoring case, and a null URL or a
        // URL with no host counts as foreign.
        String baseUrl = getArguments().getString("url");
        if (baseUrl == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onRefresh() {
        // Reconfigures the WebView and reloads mCurrentUrl, the page last navigated to, which is
        // not necessarily the start page.
        requestUrl();
    }

    public void setRefreshing(final boolean refreshing) {
        // Posting to the layout applies the change on the UI thread after pending layout work, so
        // it can be called from initData or from WebView callbacks.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    public String getCurrentUrl() {
        // Never returns null: an unset or empty URL becomes an empty string.
        return TextUtils.isEmpty(mCurrentUrl) ? "" : mCurrentUrl;
    }

    public void setCurrentUrl(String mCurrentUrl) {
        this.mCurrentUrl = mCurrentUrl;
    }

    protected void logout() {
        // Only a successful response clears the preferences with clearExcWhite, opens
        // LoginActivity and finishes the host activity; this method adds no handling for a failed
        // request.
        OkGo.<CommonResponse<Void>>post(Constants.STAFF_LOGOUT)
                .execute(new JsonCallback<CommonResponse<Void>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        SPStaticUtils.clearExcWhite();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
    }
}
