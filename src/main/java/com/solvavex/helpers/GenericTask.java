/*
 * Runs one AsyncRequest off the main thread using AsyncTask, then passes its result to an optional
 * AsyncCallback on the main thread.
 */
package com.solvavex.helpers;

import android.os.AsyncTask;

public class GenericTask<TResponse> extends
        AsyncTask<AsyncRequest<TResponse>, Void, TResponse> {

    AsyncCallback<TResponse> asyncCallback;

    public GenericTask(AsyncCallback<TResponse> resp) {
        asyncCallback = resp;
    }

    /**
     * Only the first request is run, and when there is none or it is null, the callback receives
     * null.
     */
    @Override
    protected TResponse doInBackground(AsyncRequest<TResponse>... params) {
        TResponse response = null;
        if (params.length != 0) {
            AsyncRequest<TResponse> req = params[0];
            if (req != null) {
                response = req.execute();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(TResponse response) {
        if (asyncCallback != null) {
            asyncCallback.onFinish(response);
        }
    }
}
