/*
 * Converts between epoch milliseconds and twelve-digit, minute-precision strings in the default
 * time zone. A new SimpleDateFormat is made per call because that class is not thread-safe.
 * Seconds are dropped, so comparisons work only to the minute.
 */
package net.alrinex.android.dhqq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 更新时间工具类，更新时间格式为 yyyyMMddHHmm
 */
public class TimeUtil {

	private static final String UPDATE_TIME_FORMAT = "yyyyMMddHHmm";

	/**
	 * 毫秒时间转成更新时间字符串
	 */
	public static String getUpdateTime(long millis) {
		return new SimpleDateFormat(UPDATE_TIME_FORMAT, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 更新时间字符串转成毫秒时间，用于比较先后；无法解析（如 "0"、""）时返回 0
	 */
	public static long getUpdataTimeLong(String time) {
		try {
			return new SimpleDateFormat(UPDATE_TIME_FORMAT, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
