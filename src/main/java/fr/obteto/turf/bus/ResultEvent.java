package fr.obteto.turf.bus;

import retrofit.RetrofitError;

/**
 * Abstraction for all events providing the result of a specific asynchronous request.
 * <p/>
 * For convenience and contract clarity, a request completes either with a success or an error, never both - which provide either the
 * result or not, though a same event can't provide none.
 */
public abstract class ResultEvent<T> {

    /**
     * Result of the request is accessible only if the request is successful.
     */
    public final boolean success;
    /**
     * Null for successful events and set by the error constructor.
     */
    public final RetrofitError retrofitError;

    /**
     * The actual datas requested.
     */
    private T mResult;

    public ResultEvent(T result) {
        success = true;
        retrofitError = null;
        mResult = result;
    }

    /**
     * mResult stays null here, so getResult throws for every event built this way.
     */
    public ResultEvent(RetrofitError retrofitError) {
        success = false;
        this.retrofitError = retrofitError;
    }

    public T getResult() {
        // Reading a failed event's result throws instead of returning null.
        if (!success) {
            throw new IllegalStateException("Request had previously failed - can't access result");
        }

        return mResult;
    }
}
