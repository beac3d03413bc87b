package net.alrinex.android.dhqq.util;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.zs.myrecord.R;

import net.alrinex.android.dhqq.application.AppContext;

/**
 * 分享到QQ的工具类
 */
public class QQShareUtil {
    /** QQ appId */
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    /** QQ分享的工具实体 */
    private final Tencent tencent;
    /** 单例模式 */
    private static QQShareUtil instance;

    /**
     * 私有构造函数
     */
    private QQShareUtil() {
        // Reads AppContext.CONTEXT once, here, so it must be set before the first getInstance
        // call; the Tencent object never holds the passed-in Activity.
        tencent = Tencent.createInstance(APP_ID, AppContext.CONTEXT);
    }

    /**
     * 获取单例分享工具类
     * 
     * @return QQShareUtil单例工具类
     */
    public static QQShareUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (QQShareUtil.class) {
                if (instance == null) {
                    instance = new QQShareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 分享音乐到QQ上
     * 
     * @param activity 上下文
     * @param title 标题
     * @param summary 摘要
     * @param targetUrl 目标Url
     * @param musicUrl 音乐地址
     */
    public void shareMusicToQQ(Activity activity, String title, String summary, String targetUrl, String musicUrl) {
        // A new Bundle per call, so keys from one share never carry into the next. This method
        // differs from shareMusicToQZone only in the cflag value.
        final Bundle params = new Bundle();
        // 不能删的参数
        params.putInt("req_type", 2);
        // 标题标记
        params.putString("title", title);
        // 摘要描述
        params.putString("summary", summary);
        // 目标url
        params.putString("targetUrl", targetUrl);
        // 音乐url
        params.putString("audio_url", musicUrl);
        // 应用名称
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        // 分享需求
        params.putInt("cflag", 2);
        // 分享的分发
        tencent.shareToQQ(activity, params, null);
    }

    /**
     * 分享音乐到空间
     * 
     * @param activity 上下文
     * @param title 标题
     * @param summary 摘要
     * @param targetUrl 目标url
     * @param musicUrl 音乐地址
     */
    public void shareMusicToQZone(Activity activity, String title, String summary, String targetUrl, String musicUrl) {
        // Same keys as shareMusicToQQ except cflag is 1 instead of 2; keep the two methods in
        // step.
        final Bundle params = new Bundle();
        // 不能删的参数
        params.putInt("req_type", 2);
        // 标题标记
        params.putString("title", title);
        // 摘要描述
        params.putString("summary", summary);
        // 目标url
        params.putString("targetUrl", targetUrl);
        // 音乐url
        params.putString("audio_url", musicUrl);
        // 应用名称
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        // 分享的需求，去空间
        params.putInt("cflag", 1);
        // 发起分享
        tencent.shareToQQ(activity, params, null);
    }

    /**
     * 分享普通的url链接
     * 
     * @param activity 上下文
     * @param title 标题
     * @param summary 摘要
     * @param targetUrl 目标Url
     * @param isFriends 是否去好友
     */
    public void shareUrl(Activity activity, String title, String summary, String targetUrl, boolean isFriends) {
        final Bundle params = new Bundle();
        // With isFriends true no req_type key is put at all, and cflag below becomes 1 instead of
        // 2.
        if (!isFriends) {
            // 不能删的参数
            params.putInt("req_type", 1);
        }
        // 标题标记
        params.putString("title", title);
        // 摘要描述
        params.putString("summary", summary);
        // 目标url
        params.putString("targetUrl", targetUrl);
        // 图片url
        params.putString("imageUrl", PreferenceUtil.getInstance().getIconUrl());
        // 应用名称
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        // 分享的需求，分享起始页
        params.putInt("cflag", isFriends ? 1 : 2);
        // 发起分享
        tencent.shareToQQ(activity, params, null);
    }

    public void shareUrlWithThumb(Activity activity, String title, String summary, String targetUrl, boolean isFriends) {
    }
}
