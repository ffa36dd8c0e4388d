/*
 * Reads a whole file from the app's private storage off the main thread and reports its text to
 * one listener. GetFile stores the context and starts an AsyncTask. doInBackground reads the file
 * line by line, and onPostExecute on the main thread calls onFileGot with the text, or onError
 * when there is none. cancelProcess, the Process hook, cancels the running task.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileGetter extends Process {

    public interface FileGetterListener {

        void onFileGot(String s);

        void onError();

    }

    private GetFileProcess gfp;
    private FileGetterListener fileGetterListener;
    private Context context;

    public FileGetter() {}

    public void GetFile(String filePath, Context c) {

        context = c;
        gfp = new GetFileProcess();
        gfp.execute(filePath);

    }

    /**
     * The listener is used without a null check, so it must be set before the result is delivered.
     */
    public void setFileGetterListener(FileGetterListener fileGetterListener) {

        this.fileGetterListener = fileGetterListener;

    }

    private class GetFileProcess extends AsyncTask<String, Void, String> {

        public GetFileProcess() {}

        @Override
        protected String doInBackground(String... details) {

            // Stays null after a cancellation, a missing file or a read error, which leads to
            // onError.
            String result = null;

            try {

                // Checked only before the file is opened.
                if (isCancelled())
                    return null;

                FileInputStream fis = context.openFileInput(details[0]);

                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                // Closing the reader closes the file too, whether the read ends or fails.
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each line gets "\n" appended. A file holding "a\r\nb" with no final
                        // newline comes back as "a\nb\n".
                        sb.append(line).append("\n");
                    }

                    result = sb.toString();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null)
                fileGetterListener.onFileGot(result);
            else
                fileGetterListener.onError();
        }

    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so neither listener
     * method runs.
     */
    @Override
    protected void cancelProcess() {
        if(gfp != null)
            gfp.cancel(true);
    }
}
