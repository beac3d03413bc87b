/*
 * Registers repeating alarms that start APPDownloadService and DownloadFileService. scheduleAlarms
 * checks a static marker, so within one process only the first call registers alarms. The marker
 * lives only in memory, so a new process schedules again.
 */
package net.alrinex.android.dhqq.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.util.PreferenceUtil;

/**
 * 用于开启各个类型的定时任务
 */
public class AlarmCheckService {

	private static final String TAG = "AlarmCheckService";
	
	/**
	 * Only whether it is null matters; non-null means the alarms are already set.
	 */
	private static Object scheduledMarker;

	/**
	 * 开启各个类型的定时任务
	 * 
	 * @param context
	 */
	public static void scheduleAlarms(Context context) {
		
		// Registering again with an equal PendingIntent replaces the earlier alarm rather than
		// adding one.
		if(scheduledMarker==null){
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// 开启app检查定时任务
			startCheckApp(context, mgr);

			// 开启文件检查定时任务
			startCheckFile(context, mgr);
			
			scheduledMarker = new Object();
			
			AppContext.log(TAG, "开启定时任务");
		}
	}

	/**
	 * 开启app检查定时任务
	 * 
	 * @param context
	 * @param mgr
	 */
	private static void startCheckApp(Context context, AlarmManager mgr) {
		
		Intent appCheck = new Intent(context, APPDownloadService.class);
		// The check time is read once, when the alarm is set. With flags 0, an equal existing
		// PendingIntent keeps its old extras.
		appCheck.putExtra(APPDownloadService.EXTRA_CHECK_TIME, PreferenceUtil.getInstance().getAppUpdateTime());
		PendingIntent pendingIntentApp = PendingIntent.getService(context, 0, appCheck, 0);
		
		// Trigger time 0 is the epoch, already past, so the first alarm fires as soon as it is
		// set; RTC alarms do not wake the device.
		mgr.setRepeating(AlarmManager.RTC, 0, 0, pendingIntentApp);
	}

	/**
	 * 开启文件检查定时任务
	 * 
	 * @param context
	 * @param mgr
	 */
	private static void startCheckFile(Context context, AlarmManager mgr) {
		
		Intent fileCheck = new Intent(context, DownloadFileService.class);
		// Request code 0 matches the app alarm, but the target component differs, so the two
		// PendingIntents stay separate.
		PendingIntent pendingIntentFile = PendingIntent.getService(context, 0, fileCheck, 0);
		
		mgr.setRepeating(AlarmManager.RTC, 0, 0, pendingIntentFile);
	}
}
