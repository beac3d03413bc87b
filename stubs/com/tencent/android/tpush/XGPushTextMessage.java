// Stand-in for the Xinge push SDK (not served by any registry): a pushed message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String content;
    private final String title;

    public XGPushTextMessage(String content, String title) {
        this.content = content;
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
