// Stand-in for the Xinge push SDK (not served by any registry): the result of a registration (no fields used).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
