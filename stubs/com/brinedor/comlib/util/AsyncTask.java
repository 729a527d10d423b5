package com.brinedor.comlib.util;

/**
 * Replacement for the maker's AsyncTask copy (no registry serves it): the platform's AsyncTask,
 * whose API it repeats.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
