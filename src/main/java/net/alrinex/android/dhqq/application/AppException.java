/*
 * Lazily created singleton installed as the process-wide uncaught exception handler. On a crash it
 * writes the time, package, thread name and stack trace to a timestamped file under the SD card
 * log directory. It then passes the exception on to whichever default handler was set before init,
 * so the platform's usual crash handling still runs.
 */
package net.alrinex.android.dhqq.application;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.alrinex.android.dhqq.util.FileUtil;

/**
 * 全局未捕获异常处理：把崩溃信息写入SD卡上的日志目录（AppConstants.APP_ROOT_DIR_LOG），再交给系统原来的处理器
 */
public class AppException implements Thread.UncaughtExceptionHandler {
	private static AppException instance;

	private Context context;
	/** 系统原来的处理器 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private AppException() {
	}

	public static AppException getInstance() {
		if (instance == null) {
			synchronized (AppException.class) {
				if (instance == null) {
					instance = new AppException();
				}
			}
		}
		return instance;
	}

	/**
	 * init must run before any crash, because saveCrashInfo reads context for the package name.
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init may run again in the same process; never hand on to ourselves.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 写入 YouBi/android/Log/crash-时间.log
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time: " + time);
		printWriter.println("package: " + context.getPackageName());
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();
		// Spaces and colons become dashes so the time works in a file name, e.g. 12:30:05 becomes
		// 12-30-05. Two crashes in the same second share a name, and the second overwrites the
		// first.
		String fileName = "crash-" + time.replace(' ', '-').replace(':', '-') + ".log";
		try {
			File file = FileUtil.getInstance().write2SDFromByte(AppConstants.APP_ROOT_DIR_LOG + fileName,
					writer.toString().getBytes("UTF-8"));
			AppContext.log("AppException", "crash saved: " + file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
