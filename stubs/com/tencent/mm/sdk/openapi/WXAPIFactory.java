// Stand-in for the WeChat SDK (not served by any registry): sendReq starts WeChat's share activity
// (ACTION_SEND_TO_WX) with the request in extras named after its fields: appId, transaction,
// scene, title, description, thumbData and the media object's text or webpageUrl.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {

    public static final String ACTION_SEND_TO_WX = "com.tencent.mm.sdk.openapi.action.SEND_TO_WX";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage message = req.message;
                Bundle extras = new Bundle();
                message.mediaObject.serialize(extras);
                context.startActivity(new Intent(ACTION_SEND_TO_WX).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", registeredAppId).putExtra("transaction", req.transaction)
                        .putExtra("scene", req.scene).putExtra("title", message.title)
                        .putExtra("description", message.description).putExtra("thumbData", message.thumbData)
                        .putExtras(extras));
                return true;
            }
        };
    }
}
