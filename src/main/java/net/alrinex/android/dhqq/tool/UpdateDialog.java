/*
 * Builds an update confirmation dialog with caller-supplied text and listeners. It is
 * non-cancelable, so back presses and outside touches do not dismiss it and the user must choose a
 * button.
 */
package net.alrinex.android.dhqq.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class UpdateDialog {
	
	
	public static Dialog createDialog(Context context,String title,String message,String btnOK,
			String btnNO,
			DialogInterface.OnClickListener listenerOK,//确定选择监听
			DialogInterface.OnClickListener listenerNO,//取消选择监听
			DialogInterface.OnCancelListener listenerDismiss//对话框消失监听
			){
		return new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(btnOK,listenerOK)
		.setNegativeButton(btnNO,listenerNO)
		.setOnCancelListener(listenerDismiss)
		.create();
	}
	
}
