/*
 * Builds one process-wide device identifier from the system ANDROID_ID with the app package name
 * appended, computed once on first request and then reused.
 */
package net.alrinex.android.dhqq.tool;

import android.provider.Settings;

import net.alrinex.android.dhqq.application.AppContext;

public class AndroidID {
	private static volatile AndroidID instance;
	private static final String TAG="AndroidID";

	private String deviceId;
	
	private AndroidID(){
		deviceId = Settings.Secure.getString(AppContext.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId+=AppContext.CONTEXT.getPackageName();
		}
	
	public static AndroidID getInstance(){
		if(instance==null){
			// Double-checked lock on a constant string; the volatile field lets later callers skip
			// the lock after the instance is published.
			synchronized(TAG){
				if(instance==null){
					instance=new AndroidID();
				}
			}
		}
		return instance;
	}
	
	public String getDeviceID(){
		return deviceId;
	}
	
	
}
