package com.bramerel.frame.async;

import android.os.AsyncTask;

/**
 * The project's name for android.os.AsyncTask: doInBackground on a worker, onPreExecute and
 * onPostExecute on the main thread, execute, cancel, isCancelled, getStatus and Status.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
