/*
 * Downloads an image from a URL on a background thread and passes the decoded bitmap, or an error,
 * to a listener on the main thread. Each loadImage call starts a new task, and cancelProcess
 * cancels the latest one.
 */
package com.valrevio.animehyper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class ImageGetter extends Process {

    private ImageGetterListener getterListener;
    private LoadImageFromURL loader;

    public void loadImage(String link){
        loader = new LoadImageFromURL();
        loader.execute(link);
    }

    public void setImageLoaderListener(ImageGetterListener listener){
        getterListener = listener;
    }

    /**
     * A cancelled task skips onPostExecute, so neither listener method is called.
     */
    @Override
    protected void cancelProcess() {
        if (loader != null)
            loader.cancel(true);
    }

    private class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                if (isCancelled())
                    return null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Runs on the main thread; the listener must be set before the task ends.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                getterListener.onImageGot(result);
            else
                getterListener.onError();
        }

    }

    public interface ImageGetterListener{
        void onImageGot(Bitmap got);

        void onError();
    }
}
