package com.melmerix.tank.callback;

/**
 * Result of one backend request, as ResponseHandler hands it on: the reply body (already
 * decrypted in mode 1) on success, the Volley error object on failure.
 */
public interface ResponseCallback {

    public void onSuccess(String result);

    public void onError(Object error);
}
