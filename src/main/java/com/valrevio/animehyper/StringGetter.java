/*
 * Downloads the body of a URL as one string on an AsyncTask background thread, optionally sending
 * User-agent and Cookie headers, and hands the result to a StringGetterListener on the UI thread.
 * Get starts a task, and setListener must have been called before that task finishes.
 * cancelProcess cancels the task most recently started.
 */
package com.valrevio.animehyper;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StringGetter extends Process {
    LoadString loadString;
    private StringGetterListener listener;

    /**
     * Each call replaces loadString, so cancelProcess reaches only the latest task. Pass an empty
     * string, not null, to omit a header.
     */
    public void Get(String url, String userAgent, String cookie){
        loadString = new LoadString();
        loadString.execute(new String[]{url,userAgent,cookie});
    }

    public void setListener(StringGetterListener listener){
        this.listener=listener;
    }

    private class LoadString extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... str) {
            URL url;
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Cancellation is checked only before connecting. A cancelled AsyncTask skips
                // onPostExecute, so the listener then gets no callback.
                if (isCancelled()){
                    return null;
                }
                    url = new URL(str[0]);
                    connection = (HttpURLConnection) url.openConnection();
                if (!str[1].equals("")){connection.addRequestProperty("User-agent", str[1]);}
                if (!str[2].equals("")){connection.addRequestProperty("Cookie",str[2]);}
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // readLine drops line terminators, so "a\nb" arrives as "ab".
                    while ((line=reader.readLine())!=null){
                        stringBuilder.append(line);
                    }
                    return stringBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after a MalformedURLException or IOException, which the listener gets as
            // onError.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Only a failure yields null. An empty body gives "", which still goes to onGot.
            if (jsonString!=null) {
                listener.onGot(jsonString);
            }
            else {
                listener.onError();
            }
        }
    }

    @Override
    protected void cancelProcess() {
        if (loadString!=null){
            // Passing true interrupts the worker thread if it is already running.
            loadString.cancel(true);
        }
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the UI thread.
     */
    public interface StringGetterListener{
        void onGot(String string);
        void onError();
    }
}
