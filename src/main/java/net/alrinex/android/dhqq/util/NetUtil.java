package net.alrinex.android.dhqq.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

	/**
	 * @return 0 无网络，1 以太网，2 WIFI，3 快速移动网络，4 慢速移动网络
	 */
	public static int checkNet(Context context) {

		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		int netType = 0;
		if (activeNetInfo != null) {
			switch (activeNetInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				netType = 2;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				netType = isFastMobileNetwork(context)?3:4;
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				netType = 1;
				break;
			}

		}

		return netType;

	}

	/**
	 * whether the current mobile network is fast.
	 * 
	 * @param context
	 * @return true : fast mobile network. false : slow or unknown mobile network.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		boolean isFast = false;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			isFast = false; // ~ 50-100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			isFast = false; // ~ 14-64 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			isFast = false; // ~ 50-100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			isFast = true; // ~ 400-1000 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			isFast = true; // ~ 600-1400 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			isFast = false; // ~ 100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			isFast = true; // ~ 2-14 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			isFast = true; // ~ 700-1700 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			isFast = true; // ~ 1-23 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			isFast = true; // ~ 400-7000 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
			isFast = true; // ~ 1-2 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
			isFast = true; // ~ 5 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
			isFast = true; // ~ 10-20 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
			isFast = false; // ~25 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
			isFast = true; // ~ 10+ Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_NR: // API level 29
			isFast = true; // ~ 100+ Mbps
			break;
		// Unknown
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			isFast = false;
		}
		return isFast;
	}

}
