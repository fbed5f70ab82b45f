/*
 * Adapts RoboSpice's RequestListener to the app's callbacks. getRequestListener returns a new
 * listener bound to this object, which sorts each reply or failure into one of the abstract
 * methods. A reply is checked for the success flag only when it is a Response, and a failure is
 * sorted by the exception's cause.
 */
package com.norrenia.fs.ui.common;

import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Turns a request's outcome into one callback: success, a server error (a reply with success other
 * than 1, or an HTTP error), a licence error (the account must buy) or a network error.
 * onBeforeResult runs first in every case.
 */
public abstract class ResponseListener<T> {

    private ApiRequest<T> mApiRequest;

    public void setApiRequest(ApiRequest<T> aApiRequest) {
        mApiRequest = aApiRequest;
    }

    public void onBeforeResult() {
    }

    public abstract void onSuccess(T aResult);

    public abstract void onNetworkError(Throwable e);

    public abstract void onServerError(ServerException e);

    public abstract void onLicenseError(Throwable e);

    public RequestListener<T> getRequestListener() {
        return new RequestListener<T>() {

            @Override
            public void onRequestSuccess(T aResult) {
                onBeforeResult();
                // A reply that is not a Response goes straight to onSuccess; a Response whose
                // success is 0 goes to onServerError.
                if (aResult instanceof Response && ((Response) aResult).getSuccess() != 1) {
                    Response response = (Response) aResult;
                    // The error map is used before the message when both are present, the same
                    // order ApiRequest uses when it builds a ServerException from an HTTP error.
                    onServerError(response.getErrors() != null ? new ServerException(response.getErrors())
                            : new ServerException(response.getMessage()));
                } else {
                    onSuccess(aResult);
                }
            }

            @Override
            public void onRequestFailure(SpiceException aException) {
                onBeforeResult();
                // The cause holds what the request threw. Without a cause the SpiceException
                // itself is sorted, and it ends up as a network error.
                Throwable cause = aException.getCause() != null ? aException.getCause() : aException;
                if (cause instanceof ServerException) {
                    onServerError((ServerException) cause);
                } else if (cause instanceof ApiRequest.LicenseException) {
                    onLicenseError(cause);
                } else {
                    // Anything else, including a JSONException from an unreadable reply, counts as
                    // a network error.
                    onNetworkError(cause);
                }
            }
        };
    }
}
