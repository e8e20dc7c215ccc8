package com.sybevik.spapp;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Copies a URL into a file in the background and reports to the listener: onBegin, then
 * onSuccess or onFailure, then onEnd, all on the UI thread.
 */
class FileLoadingTask extends AsyncTask<Void, Void, Throwable> {

    private final String src;
    private final File dest;
    private final FileLoadingListener listener;

    FileLoadingTask(String src, File dest, FileLoadingListener listener) {
        this.src = src;
        this.dest = dest;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onBegin();
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            FileUtils.copyURLToFile(new URL(src), dest);
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Throwable cause) {
        if (cause == null) {
            listener.onSuccess();
        } else {
            listener.onFailure(cause);
        }
        listener.onEnd();
    }
}
