package qualanix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import qualanix.utils.PushTagsUtil;

import net.alrinex.android.dhqq.application.AppContext;

public class XingeTagService extends Service {
    private static final String ALL_TAGS = "all_tags";
    private static final String ADD_TAGS = "add_tags";
    private static final int MAX_RETRY_NUMS = 10;
    ArrayList<String> allTags;
    ArrayList<String> addTags;
    private int errorNum = 0;
    private static final long RETRY_DELAY = 10 * 1000;
    XingeInnerReceiver xingeInnerReceiver;
    private static final int MSG_RETRY = 1655;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETRY:
                    LogUtils.d("无应答，重新发送tag处理消息");
                    XingeTagService.startService(AppContext.CONTEXT, null, null);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        xingeInnerReceiver = new XingeInnerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yanghaofinancial.ybk.ACTION_SET_TAG_SUC");
        intentFilter.addAction("com.yanghaofinancial.ybk.ACTION_DELETE_TAG_SUC");
        LocalBroadcastManager.getInstance(AppContext.CONTEXT).registerReceiver(xingeInnerReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("XingeTag Service onStartCommand");
        if (intent != null) {
            if (intent.getStringArrayListExtra(ALL_TAGS) != null && intent.getStringArrayListExtra(ADD_TAGS) != null) {
                allTags = intent.getStringArrayListExtra(ALL_TAGS);
                addTags = intent.getStringArrayListExtra(ADD_TAGS);
                LogUtils.d("allTags:" + allTags);
                LogUtils.d("addTags:" + addTags);
            }
            if (allTags != null && addTags != null) {
                if (allTags.size() > 0) {
                    LogUtils.d("first tag delete begin");
                    PushTagsUtil.getInstance().deleteSingleTag(allTags.get(0));
                    mHandler.removeMessages(MSG_RETRY);
                    mHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY);
                } else if (allTags.size() == 0 && addTags.size() > 0) {
                    LogUtils.d("no tag need del,first tag add begin");
                    PushTagsUtil.getInstance().setSingleTag(addTags.get(0));
                    mHandler.removeMessages(MSG_RETRY);
                    mHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY);
                }
            }
        }
        return START_STICKY;
    }

    public static void startService(Context context, ArrayList<String> allTags, ArrayList<String> addTags) {
        Intent intent = new Intent(context, XingeTagService.class);
        intent.putStringArrayListExtra(ALL_TAGS, allTags);
        intent.putStringArrayListExtra(ADD_TAGS, addTags);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (xingeInnerReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.CONTEXT).unregisterReceiver(xingeInnerReceiver);
        }
    }

    class XingeInnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.removeMessages(MSG_RETRY);
            String action = intent.getAction();
            String resTag = intent.getStringExtra("com.yanghaofinancial.ybk.PARAM_RES_TAG ");
            int errorCode = intent.getIntExtra("com.yanghaofinancial.ybk.PARAM_RES_ERROR_CODE ", 0);
            if ("com.yanghaofinancial.ybk.ACTION_DELETE_TAG_SUC".equals(action)) {
                if (allTags != null && allTags.size() > 0 && allTags.get(0).equals(resTag)) {
                    //删除失败
                    if (errorCode != 0 && errorNum < MAX_RETRY_NUMS) {
                        errorNum++;
                        LogUtils.d("重试标签：" + allTags.get(0) + " 重试次数：" + errorNum);
                    } else {
                        //没有失败或者重试了10次，拜托这个删除标签
                        errorNum = 0;
                        allTags.remove(0);
                    }
                    if (allTags.size() > 0) {
                        PushTagsUtil.getInstance().deleteSingleTag(allTags.get(0));
                        mHandler.removeMessages(MSG_RETRY);
                        mHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY);
                    } else if (addTags != null && addTags.size() > 0) {
                        PushTagsUtil.getInstance().setSingleTag(addTags.get(0));
                        mHandler.removeMessages(MSG_RETRY);
                        mHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY);
                    } else {
                        stopSelf();
                    }
                }
            } else if ("com.yanghaofinancial.ybk.ACTION_SET_TAG_SUC".equals(action)) {
                if (addTags != null && addTags.size() > 0 && addTags.get(0).equals(resTag)) {
                    if (errorCode != 0 && errorNum < MAX_RETRY_NUMS) {
                        errorNum++;
                        LogUtils.d("重试标签：" + addTags.get(0) + " 重试次数：" + errorNum);
                    } else {
                        errorNum = 0;
                        addTags.remove(0);
                    }
                    if (addTags.size() > 0) {
                        PushTagsUtil.getInstance().setSingleTag(addTags.get(0));
                        mHandler.removeMessages(MSG_RETRY);
                        mHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY);
                    } else {
                        LogUtils.d("tag 设置完成，close XingeTagService");
                        mHandler.removeMessages(MSG_RETRY);
                        stopSelf();
                    }
                }
            }
        }
    }


}
