// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.IUiListener): sign-in goes through an
// installed QQ app, which no build or test run has.
// Implemented by the app (login/TencentLogin) with exactly these callbacks.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
