/*
 * Starts a download of a URL in one of two ways without touching the network itself. download
 * hands a request to the Android DownloadManager system service and returns the ID of the queued
 * job. downloadWithWeb fires an ACTION_VIEW intent so that another app opens the URL. Neither
 * method waits for the transfer to finish.
 */
package net.alrinex.android.dhqq.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadUtil {

    /**
     * 使用系统下载器下载
     * 
     * @param context
     * @param url
     * @return 下载ID，失败时为 -1
     */
    public static long download(Context context, String url) throws Exception {
        // The cast relies on DOWNLOAD_SERVICE mapping to DownloadManager, and context must be
        // non-null.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 指定下载地址
        Uri uri = Uri.parse(url);
        // 创建请求
        DownloadManager.Request request = new DownloadManager.Request(uri);
        /*
         * set the valid network,允许 WIFI 和移动网络下载
         */
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 不在系统下载列表中显示
        request.setVisibleInDownloadsUi(false);
        // -1 is kept when enqueue throws, so callers test the result against -1 rather than
        // catching an exception.
        long downloadId = -1;
        try {
            // 开始下载
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            // 入队失败时返回 -1
        }

        return downloadId;

    }

    /**
     * 使用WEB下载
     * 
     * @param context
     * @param url
     */
    public static void downloadWithWeb(Context context, String url) {
        // Whichever installed app handles ACTION_VIEW for the URL's scheme does the fetching;
        // startActivity throws ActivityNotFoundException if no app matches.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

}
