/*
 * Fetches one web page in the background with Jsoup and hands the content of its last og:image:alt
 * meta tag to a listener. GetPost starts the task; the listener must be set before the task
 * finishes, since onPostExecute calls it directly. cancelProcess lets ProcessesManager stop the
 * task, after which no callback fires.
 */
package com.valrevio.animehyper;

import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PostGetter extends Process{

    LoadPost loadPost;
    PostGetterListener getterListener;

    /**
     * Each call replaces loadPost, so cancelProcess reaches only the latest task.
     */
    public void GetPost(String url){

        loadPost = new LoadPost();
        loadPost.execute(url);

    }

    public void setPostGetterListener(PostGetterListener getterListener){

        this.getterListener = getterListener;

    }

    private class LoadPost extends AsyncTask<String, Void, Document> {

        @Override
        protected Document doInBackground(String... strings) {
            Document d = null;
            try {
                // Checked once before connecting; cancel(true) on a running task interrupts its
                // thread, and in either case AsyncTask calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                // Network and HTTP errors leave d null, which onPostExecute reports through
                // onError.
                d = Jsoup.connect(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return d;
        }

        @Override
        protected void onPostExecute(Document document) {
            super.onPostExecute(document);
            // The post payload is carried in the last og:image:alt meta tag
            Element post = document == null ? null : document.select("meta[property=\"og:image:alt\"]").last();
            if (post != null){
                getterListener.onPostGot(post.attr("content"));
            }else {
                // A failed fetch and a page without the tag both end here.
                getterListener.onError();
            }

        }
    }

    @Override
    protected void cancelProcess() {

        if(loadPost != null)
            loadPost.cancel(true);

    }

    public interface PostGetterListener{

        public void onPostGot(String post);
        public void onError();

    }
}
