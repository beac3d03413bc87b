// Stand-in for the Xinge push SDK (not served by any registry): turns the broadcasts of
// XGPushManager (pushed message, tag result) into the callbacks below.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls only onTextMessage, onSetTagResult and onDeleteTagResult. The Xinge SDK's receiver also
 * reports registration, unregistration and notification shown or clicked events, but this stub
 * never calls those four callbacks.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
                    intent.getStringExtra(XGPushManager.EXTRA_TITLE)));
        } else if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            int errorCode = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, 0);
            String tagName = intent.getStringExtra(XGPushManager.EXTRA_TAG);
            int operation = intent.getIntExtra(XGPushManager.EXTRA_OPERATION, 0);
            if (operation == XGPushManager.OPERATION_SET_TAG) {
                onSetTagResult(context, errorCode, tagName);
            } else if (operation == XGPushManager.OPERATION_DELETE_TAG) {
                onDeleteTagResult(context, errorCode, tagName);
            }
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
