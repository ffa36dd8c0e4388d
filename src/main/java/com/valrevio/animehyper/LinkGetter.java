/*
 * Finds a direct video link in a web page and reports it, or an error, to a listener.
 * GetLinkDirect fetches the page with Jsoup on a background thread. GetLinkComplex loads the page
 * in a given WebView with JavaScript and reads back the rendered HTML through a JavaScript bridge.
 * Both paths end in ConvertHTML, which looks for three page formats and picks the hd or sd link by
 * videoQuality. cancelProcess stops whichever path is running.
 */
package com.valrevio.animehyper;

import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LinkGetter extends Process{

    private GetHTMLDirect ghd;
    private LinkGetterListener getterListener;
    private WebView web;
    private String videoQuality = "";

    /**
     * Starts true and is never reset, so in the WebView path an instance acts only on the first
     * rendered page or the first load error.
     */
    boolean oneTime = true;

    public void GetLinkDirect(String url, String vidQuality){
        videoQuality=vidQuality;
        ghd=new GetHTMLDirect();
        ghd.execute(url);
    }

    public void GetLinkComplex(WebView wv, String url, String vidQuality){
        videoQuality = vidQuality;
        web = wv;

        // The WebView presents itself as a desktop browser, and images are blocked because only
        // the HTML is read.
        web.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36");
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web.getSettings().setBlockNetworkImage(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setJavaScriptEnabled(true);
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT, which the script
        // injected below calls.
        web.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        web.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs after every finished page and sends the inner markup of the html element
                // back through HTMLOUT.processHTML.
                web.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load is reported once, and its error page is not read.
                if (oneTime) {
                    oneTime = false;
                    getterListener.onError();
                }
            }
        });
        web.loadUrl(url);
    }

    /**
     * The formats are tried in order and only the first one found is used. A videoQuality other
     * than "hd" or "sd" leaves link empty, which ends in onError.
     */
    public void ConvertHTML(String html){
        String link="";

        if (html.contains("hd_src")){
            if (videoQuality.equals("hd")) {
                // The link starts just after the opening quote of ,hd_src:" and ends at ",sd_src:.
                // A missing marker, as with hd_src:null, leaves link empty.
                link = Utils.between(html, ",hd_src:\"", "\",sd_src:");
            }
            if (videoQuality.equals("sd")) {
                link = Utils.between(html, "\",sd_src:\"", "\",hd_tag:\"");
            }
        }
        else if (html.contains("playable_url_quality_hd")){
            if (videoQuality.equals("hd")) {
                link = Utils.between(html, "playable_url_quality_hd\":\"", "\",\"spherical_video")
                        .replaceAll("\\\\", "").replaceAll("u0025", "%").replace("&amp;", "&");
            }
            if (videoQuality.equals("sd")) {
                link = Utils.between(html, "playable_url\":\"", "\",\"playable_url_quality_hd")
                        .replaceAll("\\\\", "").replaceAll("u0025", "%").replace("&amp;", "&");
            }
        }
        else if (html.contains("og:video")){
            // Takes the last og:video meta tag, if there is one. The requested quality is not used
            // here.
            Element video = Jsoup.parse(html).select("meta[property=\"og:video\"]").last();
            if (video != null)
                link = video.attr("content");
        }

        if (link.equals(""))
            getterListener.onError();
        else
            getterListener.onLinkGot(link);
    }

    public void setLinkGetterListener(LinkGetterListener listener){
        getterListener=listener;
    }

    @Override
    protected void cancelProcess() {
        // Cancelling with true may interrupt the background fetch; the WebView just stops loading.
        if (ghd != null)
            ghd.cancel(true);
        if (web != null)
            web.stopLoading();
    }

    /*Classes*/

    //طريق الحل العادي
    public class GetHTMLDirect extends AsyncTask<String, Void, Document> {

        @Override
        protected Document doInBackground(String... urls) {
            Document doc = null;
            try {
                // A task cancelled before it starts fetching returns at once.
                if (isCancelled())
                    return null;
                doc = Jsoup.connect(urls[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return doc;
        }

        @Override
        protected void onPostExecute(Document document) {
            super.onPostExecute(document);

            // A failed fetch leaves the document null and is reported as an error.
            if (document != null)
                ConvertHTML(document.html());
            else
                getterListener.onError();
        }
    }

    //طريق الحل الاضافي
    public class MyJavaScriptInterface {

        @JavascriptInterface
        public void processHTML(final String html) {
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to the WebView's own thread for the listener calls and stopLoading.
            web.post(new Runnable() {

                @Override
                public void run() {

                    // A page can finish more than once, for example after a redirect. Only the
                    // first HTML is converted, and then loading stops.
                    if (oneTime) {
                        ConvertHTML(html);

                        web.stopLoading();
                        oneTime = false;
                    }
                }
            });
        }

    }

    public interface LinkGetterListener{
        void onLinkGot(String link);

        void onError();
    }
}
