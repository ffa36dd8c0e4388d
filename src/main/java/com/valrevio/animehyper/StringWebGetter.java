package com.valrevio.animehyper;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page in a WebView and hands its rendered HTML, once, to the listener on the main
 * thread, the way LinkGetter's WebView path does.
 */
public class StringWebGetter extends Process {

    private WebView web;
    private StringWebGetterListener listener;
    boolean oneTime = true;

    public void Get(WebView wv, String url) {
        web = wv;
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                web.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (oneTime) {
                    oneTime = false;
                    listener.onError();
                }
            }
        });
        web.loadUrl(url);
    }

    public void setListener(StringWebGetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void cancelProcess() {
        if (web != null)
            web.stopLoading();
    }

    public class MyJavaScriptInterface {

        @JavascriptInterface
        public void processHTML(final String html) {
            // Bridge calls arrive off the main thread, so the result is posted to it.
            web.post(new Runnable() {
                @Override
                public void run() {
                    if (oneTime) {
                        oneTime = false;
                        web.stopLoading();
                        listener.onGot(html);
                    }
                }
            });
        }

    }

    public interface StringWebGetterListener {
        void onGot(String html);

        void onError();
    }
}
