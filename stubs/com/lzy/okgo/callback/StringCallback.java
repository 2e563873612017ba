// Small stand-in for OkGo 3.x (com.lzy.okgo.callback.StringCallback), which is not served: only the members the app calls.
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/** The body is the reply text. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
