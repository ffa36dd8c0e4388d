/*
 * Shows the site's login page in a WebView. Once a finished page carries a session cookie, it
 * saves the whole cookie string under KEY_INS_COOKIE in the default shared preferences and closes.
 * Stored cookies are cleared first, so an earlier session is not taken as a new login. MenuList
 * reads the same key to show whether the user is logged in.
 */
package com.valrevio.animehyper;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class InstagramLogin extends AppCompatActivity {

    WebView web;
    WebViewClient client;
    String loginUrl = "https://www.instagram.com/accounts/login/";
    /**
     * Set once a session cookie is seen, so later page loads neither save again nor call finish a
     * second time.
     */
    boolean isFinished=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_login);
        web= findViewById(R.id.instagram_login_web);

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        client = new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

                // Reads all cookies for the current page, null when it has none. A sessionid entry
                // marks a completed login.
                String CookieValue = CookieManager.getInstance().getCookie(view.getUrl());

                if (CookieValue != null && CookieValue.contains("sessionid=")) {
                    if (!isFinished) {
                        // commit writes synchronously, so the value is stored before MenuList
                        // reads it again in onResume.
                        PreferenceManager.getDefaultSharedPreferences(InstagramLogin.this).edit().putString("KEY_INS_COOKIE", CookieValue).commit();
                        finish();
                    }
                    isFinished=true;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // These two overrides are empty, so resource loads and page starts are ignored.
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        };

        // JavaScript is turned on for the login page, and the chrome client gives default browser
        // handling.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(client);
        web.setWebChromeClient(new WebChromeClient());

        // From API 21 third-party cookies are allowed for this WebView, and cookies are cleared
        // with the asynchronous removeAllCookies, whose callback does nothing. Older versions use
        // the synchronous removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        }
        else
            CookieManager.getInstance().removeAllCookie();

        web.loadUrl(loginUrl);
    }
}
