// Stand-in for xUtils 2 (not served by any registry): the callbacks of an async request,
// called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Progress of an upload (isUploading) or of a download of known length. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
