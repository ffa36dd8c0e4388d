package com.valrevio.animehyper;

import android.webkit.WebView;

/**
 * Loads a page in a WebView through LinkGetter's WebView path and hands the rendered HTML, once,
 * to the listener on the main thread instead of looking for a link in it.
 */
public class StringWebGetter extends LinkGetter {

    private StringWebGetterListener listener;

    public void Get(WebView wv, String url) {
        setLinkGetterListener(new LinkGetterListener() {
            @Override
            public void onLinkGot(String link) {}

            @Override
            public void onError() {
                listener.onError();
            }
        });
        GetLinkComplex(wv, url, "");
    }

    public void setListener(StringWebGetterListener listener) {
        this.listener = listener;
    }

    @Override
    public void ConvertHTML(String html) {
        listener.onGot(html);
    }

    public interface StringWebGetterListener {
        void onGot(String html);

        void onError();
    }
}
