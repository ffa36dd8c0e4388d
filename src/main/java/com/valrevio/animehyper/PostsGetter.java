package com.valrevio.animehyper;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches each URL in turn and joins their og:image:alt contents into one string.
 */
public class PostsGetter extends Process{

    LoadSubPost activeLoadSubPost;
    PostsGetterListener getterListener;
    List<String> urls;
    int index = 0;
    String posts = "";

    /**
     * The listener must be set first: an empty list calls it from inside this method.
     */
    public void GetPosts(List<String> urls){
        this.urls = urls;
        this.index = 0;
        this.posts = "";
        nextOne();
    }

    /**
     * index moves past the URL just started, so the next completion continues from there. With 2
     * URLs: url0 starts and index is 1, url1 starts and index is 2, then the joined result is
     * reported and index is 3.
     */
    private void nextOne(){
        if(index == urls.size()){
            // An empty result, including an empty URL list, is reported as an error.
            if(posts.equals("")){
                getterListener.onError();
            }else {
                getterListener.onPostsGot(posts);
            }
        }else {
            activeLoadSubPost = new LoadSubPost();
            activeLoadSubPost.execute(urls.get(index));
        }
        index++;
    }

    public void setPostGetterListener(PostsGetterListener getterListener){

        this.getterListener = getterListener;

    }

    private class LoadSubPost extends AsyncTask<String, Void, Document> {

        @Override
        protected Document doInBackground(String... strings) {
            Document d = null;
            try {
                if (isCancelled()) {
                    return null;
                }
                d = Jsoup.connect(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return d;
        }

        @Override
        protected void onPostExecute(Document document) {
            super.onPostExecute(document);
            Element p = document == null ? null : document.select("meta[property=\"og:image:alt\"]").last();
            if (p != null){
                posts += p.attr("content");
                nextOne();
            }else {
                // A failed fetch or a page without the tag ends the chain as an error.
                getterListener.onError();
            }
        }
    }

    @Override
    protected void cancelProcess() {

        if(activeLoadSubPost != null)
            activeLoadSubPost.cancel(true);

    }

    public interface PostsGetterListener{

        public void onPostsGot(String posts);
        public void onError();

    }

}
