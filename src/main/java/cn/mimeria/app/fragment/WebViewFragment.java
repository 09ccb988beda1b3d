/*
 * Hosts a swipe-to-refresh WebView that loads a start URL with the stored session values appended
 * and routes special in-page links back to the host activity. newInstance puts the URL in the
 * arguments, and initView reads it. initData starts the spinner and calls requestUrl, which
 * configures the WebView, installs both clients and loads the page; a swipe repeats this.
 * mCurrentUrl follows the page being shown so the host can read it. A logout link asks for
 * confirmation, posts the logout, clears preferences and opens the login screen.
 */
package cn.mimeria.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mimeria.app.MainActivity;
import cn.mimeria.app.R;
import cn.mimeria.app.activity.login.LoginActivity;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "WebViewFragment";

    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;
    private String mCurrentUrl;

    private Context mContext;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        // Kept for the SPUtils reads and the logout callback.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "initView");
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mWebView = view.findViewById(R.id.webView);
        // Requires the arguments set by newInstance.
        mCurrentUrl = getArguments().getString("url");

        return view;
    }

    @Override
    protected void initData() {
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);

        // The spinner stays on until onProgressChanged reports 100.
        setRefreshing(true);
        requestUrl();
    }

    protected void requestUrl() {
        // Missing values default to "", so every key is still sent, e.g.
        // "mobile=&token=&company_id=&platform=android&version=" followed by CURRENT_VERSION.
        String mobile   = SPUtils.get(mContext, "mobile", "");
        String token    = SPUtils.get(mContext, "token", "");
        String company_id= SPUtils.get(mContext, "company_id", "");

        String params = "mobile=" + mobile
                + "&token=" + token
                + "&company_id=" + company_id
                + "&platform=android&version="
                + Constants.CURRENT_VERSION;

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);

        // Each load or refresh fetches from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "Progress:" + newProgress);

                if(newProgress >= 100) {
                    setRefreshing(false);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, url);
                // The checks are substring matches taken in order, and the first match wins. A
                // "tel:" link, or anything containing it, is swallowed without being loaded.
                if (!url.contains("tel:")) {
                    // getActivity() is cast to MainActivity, so the fragment must be hosted there.
                    // "app:" selects page 0, and "book:" selects page 2.
                    if (url.contains("app:")) {
                        ((MainActivity) getActivity()).setViewPager(0);
                    } else if (url.contains("book:")) {
                        ((MainActivity) getActivity()).setViewPager(2);
                    } else if (url.contains("back:")) {
                        // With no history, a back link does nothing.
                        if (!mWebView.canGoBack()) return true;
                        WebBackForwardList history = mWebView.copyBackForwardList();
                        // The previous entry's URL is recorded before goBack so mCurrentUrl
                        // matches the page shown. Index current-1 exists because canGoBack was
                        // true.
                        setCurrentUrl(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                        mWebView.goBack();
                    } else if (url.contains("home/down/index")) {
                        // Download pages are handed to another app through ACTION_VIEW instead of
                        // opening in this WebView.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if(url.contains("logout:")) {
                        // Asks for confirmation first, and the negative button only dismisses the
                        // dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("退出帐号")
                                .setMessage("您确认要退出当前帐号吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        logout();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
                    } else {
                        // Any other link opens here, and it becomes the page a swipe refresh
                        // reloads.
                        setCurrentUrl(url);
                        view.loadUrl(withParams(url, params));
                    }
                }

                // Returning true for every URL means the WebView never navigates by itself, and
                // all loads go through loadUrl above.
                return true;
            }
        });

        Log.d(TAG, mCurrentUrl);
        mWebView.loadUrl(withParams(mCurrentUrl, params));
    }

    /** The app's own pages get the session's parameters, once, after any query of their own. */
    private String withParams(String url, String params) {
        // For example, HOST+"/a" becomes HOST+"/a?"+params, and HOST+"/a?x=1" becomes
        // HOST+"/a?x=1&"+params. URLs on other hosts, or ones that already contain params, come
        // back unchanged.
        if (!url.startsWith(Constants.HOST + "/") || url.contains(params)) return url;
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    @Override
    public void onRefresh() {
        // Rebuilds the session parameters and reloads mCurrentUrl. It does not call
        // setRefreshing(true), because the swipe gesture already shows the spinner.
        requestUrl();
    }

    public void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the layout's message queue, so it runs on the UI thread
        // after pending layout work, whichever thread calls this.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    public String getCurrentUrl() {
        // Returns "" when the URL is null or empty.
        return TextUtils.isEmpty(mCurrentUrl) ? "" : mCurrentUrl;
    }

    public void setCurrentUrl(String url) {
        this.mCurrentUrl = url;
    }

    protected void logout() {
        OkGo.<CommonResponse<Void>>post(Constants.STAFF_LOGOUT)
                .execute(new JsonCallback<CommonResponse<Void>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        // Runs only on success and clears every stored preference, including the
                        // token and mobile used in params.
                        SPUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host keeps Back from returning to the logged-in screens.
                        getActivity().finish();
                    }
                });
    }
}
