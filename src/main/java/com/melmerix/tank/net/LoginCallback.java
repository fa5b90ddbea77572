package com.melmerix.tank.net;

/**
 * Outcome of a third-party sign-in (QQ, Facebook, Twitter): the user's JSON and, where the SDK
 * gives one, the open id.
 */
public interface LoginCallback {

    public void onSuccess(String info, String openId);

    public void onCancel();

    public void onError();
}
