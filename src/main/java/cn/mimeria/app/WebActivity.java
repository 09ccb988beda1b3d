/*
 * Hosts a WebView page whose title and address come from intent extras. It adds login and device
 * query parameters and synced cookies only to URLs on the same host as the starting URL.
 * initParams runs before requestUrl because getUrl appends mParams, and initView sets the starting
 * URL and WebView clients before the first load. Every in-page navigation is intercepted so the
 * same URL rewriting applies, with tel: links handed to the system dialer, and back steps through
 * WebView history before closing.
 */
package cn.mimeria.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.utils.AppUtils;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    public final String TAG = "WebActivity";
    
    public static final String TITLE = "title";
    public static final String URL = "url";

    /**
     * The starting URL; its host decides which URLs get parameters and cookies.
     */
    private String mHomeUrl;
    public static final String PARAMS = "params";

    private WebView mWebView;
    private String mCurrentUrl;
    private ProgressBar mProgressBar;
    /**
     * A query fragment starting with "&" and built once per screen. It stays null when parameters
     * are off, but it is only read when mWithParams is true.
     */
    private String mParams;
    private boolean mWithParams;

    public static void runActivity(Context context, String title, String url) {
        // Parameters are on by default.
        runActivity(context, title, url, true);
    }

    public static void runActivity(Context context, String title, String url, boolean withParams) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra(PARAMS, withParams);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initParams();
        initView();
        requestUrl();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getIntent().getStringExtra(TITLE));
        // Both start at the intent URL; only mCurrentUrl changes as the user navigates.
        mCurrentUrl = mHomeUrl = getIntent().getStringExtra(URL);

        mProgressBar = findViewById(R.id.pb);
        mProgressBar.setMax(100);

        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides at 100 and is shown again before each new load, navigation or
                // refresh.
                if(newProgress >= 100) mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the intent title once the page reports one.
                setTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, url);
                // tel: links open the dialer with the number prefilled. Returning true for every
                // URL stops the WebView from loading it on its own, so other links are loaded
                // through getUrl and pick up parameters.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mCurrentUrl = url;
                    Log.i("shouldOverrideUrlLoading", mCurrentUrl);
                    view.loadUrl(getUrl(mCurrentUrl));
                }
                return true;
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.tv_refresh).setOnClickListener(this);
    }

    private void requestUrl() {
        Log.i(TAG, mCurrentUrl);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(getUrl(mCurrentUrl));
    }

    public void initParams() {
        // A missing extra defaults to true, matching runActivity's default.
        mWithParams = getIntent().getBooleanExtra(PARAMS, true);
        if (mWithParams) {
            String company_id = SPStaticUtils.getString("company_id");
            String staff_id = SPStaticUtils.getString("staff_id");
            // The token, staff id, company id, platform, agent id and app version are read once,
            // at creation, and reused for every later load on this screen.
            mParams = "&token=" + SPStaticUtils.getString("token")
                    + "&staff_id=" + staff_id + "&company_id=" + company_id
                    + "&platform=android" + "&agent=" + Constants.AGENT_ID + "&version=" + AppUtils.getVersionName(this);
        }
    }

    public String getUrl(String url) {
        if (!isHomeHost(url)) {
            return url;
        }
        if (mWithParams) {
            if (!url.contains("?")) url = url + "?";
            url += mParams;
        }
        // Cookies are synced for home-host URLs only, whether or not parameters are added.
        FuncHelper.syncWebCookies(this, url);
        return url;
    }

    private boolean isHomeHost(String url) {
        String home = mHomeUrl == null ? null : Uri.parse(mHomeUrl).getHost();
        String host = url == null ? null : Uri.parse(url).getHost();
        // Hosts are compared case-insensitively. If the home URL has no host, only URLs without a
        // host match, and a null URL never matches a real home host.
        return home == null ? host == null : home.equalsIgnoreCase(host);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Back steps through WebView history first and closes only at the first page; the
            // hardware back key does the same through onKeyDown.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.ll_close) {
            finish();
        } else if (id == R.id.tv_refresh) {
            mProgressBar.setVisibility(View.VISIBLE);
            // reload repeats the current page as it was loaded, which for home-host pages already
            // carries the parameters.
            mWebView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
