// Stand-in for the QQ SDK (not served by any registry): shareToQQ hands the share to QQ by
// starting an activity with ACTION_SHARE_TO_QQ, extras "appId" and "params" (the Bundle).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The listener gets no answer here. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivity(new Intent(ACTION_SHARE_TO_QQ).putExtra("appId", appId).putExtra("params", params));
    }
}
