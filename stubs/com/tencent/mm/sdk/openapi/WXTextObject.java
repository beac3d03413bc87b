// Stand-in for the WeChat SDK (not served by any registry): a text message.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXTextObject implements IMediaObject {

    public String text;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("text", text);
    }
}
