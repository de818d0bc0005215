package com.bramerel.frame.async;

import android.os.AsyncTask;

/**
 * Second name for android.os.AsyncTask, used by the thumbnail loader.
 */
public abstract class MyAsyncTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
