// Stand-in for the WeChat SDK (not served by any registry): the content of a message.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public interface IMediaObject {

    /** Puts the content into the share intent's extras. */
    void serialize(Bundle bundle);
}
