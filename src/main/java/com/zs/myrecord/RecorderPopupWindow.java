/*
 * Popup whose content is inflated from popup_recorder with no parent and sized to wrap that
 * content; the caller shows and dismisses it.
 */
package com.zs.myrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 录音时显示的浮层（"录音中…"）
 */
public class RecorderPopupWindow extends PopupWindow {

    public RecorderPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_recorder, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
