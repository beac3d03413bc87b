// Stand-in for the Xinge push SDK (not served by any registry): no push service; registerPush
// answers with a device token, tag operations and pushed messages reach the app's
// XGPushBaseReceiver as the broadcasts named below.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class XGPushManager {

    /** A pushed message; extras {@link #EXTRA_CONTENT}, {@link #EXTRA_TITLE}. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** The result of a tag operation; extras {@link #EXTRA_OPERATION}, {@link #EXTRA_ERROR_CODE}, {@link #EXTRA_TAG}. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    /** int: {@link #OPERATION_SET_TAG} or {@link #OPERATION_DELETE_TAG} */
    public static final String EXTRA_OPERATION = "operation";
    /** int, 0 = success */
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TAG = "tag";
    public static final int OPERATION_SET_TAG = 1;
    public static final int OPERATION_DELETE_TAG = 2;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    /** Answers onSuccess(token, 0) on the main thread; the token is derived from the device's ANDROID_ID and the app. */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes())
                .toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
    }

    public static void setTag(Context context, String tagName) {
        feedback(context, OPERATION_SET_TAG, tagName);
    }

    public static void deleteTag(Context context, String tagName) {
        feedback(context, OPERATION_DELETE_TAG, tagName);
    }

    private static void feedback(Context context, int operation, String tagName) {
        context.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(EXTRA_OPERATION, operation).putExtra(EXTRA_ERROR_CODE, 0).putExtra(EXTRA_TAG, tagName));
    }
}
