// Stand-in for the QQ SDK (not served by any registry): the listener of shareToQQ (callers pass null).
package com.tencent.tauth;

public interface IUiListener {
}
