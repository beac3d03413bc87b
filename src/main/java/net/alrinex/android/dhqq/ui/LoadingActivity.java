/*
 * Runs the startup screen. On first run it unpacks a bundled web-page archive into app storage. It
 * then fetches a config file, saves its URLs to preferences, and either prompts to install a
 * downloaded package or starts the download service. Registered broadcasts drive the next steps: a
 * package download raises the install dialog, a no-update signal starts a check for changed web
 * files, and jump signals open the home screen. Changed files are stored in a database table, then
 * deleted, downloaded or retried on a background thread that reports progress through a
 * main-thread handler and finally calls jump().
 */
package net.alrinex.android.dhqq.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.dao.ChangeFileDao;
import net.alrinex.android.dhqq.dao.ChangeFileDaoImpl;
import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.service.APPDownloadService;
import net.alrinex.android.dhqq.tool.Assets2DataCardUtil;
import net.alrinex.android.dhqq.tool.MD5equalsmd5;
import net.alrinex.android.dhqq.tool.ModelToModelUtil;
import net.alrinex.android.dhqq.tool.UpdateDialog;
import net.alrinex.android.dhqq.util.ApacheZipUtil;
import net.alrinex.android.dhqq.util.FileUtil;
import net.alrinex.android.dhqq.util.HttpDownloader;
import net.alrinex.android.dhqq.util.MD5Util;
import net.alrinex.android.dhqq.util.ParseConfig;
import net.alrinex.android.dhqq.util.PreferenceUtil;
import net.alrinex.android.dhqq.util.StringUtil;
import net.alrinex.android.dhqq.util.TimeUtil;
import net.alrinex.android.dhqq.util.UrlUtil;

import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

    private static final String TAG = "LoadingActivity";

    /**
     * Message codes for mHandler: UPDATE_MESSAGE sets the loading text from msg.obj, while
     * SHOW_MESSAGE and HIDE_MESSAGE toggle the label's visibility.
     */
    private static final int UPDATE_MESSAGE = 546;
    /**
     * Checked by the update thread on each round and before it finishes; when true the thread
     * returns without saving times or jumping.
     */
    private boolean toStop = false;
    /**
     * Set by the first back press and cleared 2 seconds later; a second press while it is set
     * exits the app.
     */
    private boolean isExit;
    /**
     * 用于显示
     */
    private TextView showMessage;
    private static final int SHOW_MESSAGE = 547;
    private static final int HIDE_MESSAGE = 548;
    private Context context;
    private ChangeFileDao changeFileDao;
    /**
     * Update details loaded from preferences by showUpdate(); their MD5 is compared with the
     * downloaded package file.
     */
    private ChangeFile updataInfo;
    /**
     * Pending change rows for the current update pass; the update thread always works on index 0,
     * dropping rows that are done and moving failed ones to the end.
     */
    private List<ChangeFile> changeFiles;
    /**
     * Root of the unpacked web files (files dir plus /YouBi); every change path is resolved
     * against it.
     */
    private File gen;
    /**
     * 更新标记，防止重复更新网页模块
     */
    private boolean isUpdating;
    /**
     * Only the START_UPDATE broadcast reads it before starting upDateH5(); calls through
     * startDownloadH5() do not check it.
     */
    private boolean hadTask;
    /**
     * Largest parsed updatetime among rows handled successfully, kept across passes; it is saved
     * as the local file update time when a pass skips no rows. Example: times 100, 250 and 180
     * leave 250.
     */
    private long h5LatestTime = 0;

    private MyBroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;
    /**
     * When set, jump() forwards it to the home screen as the jumpurl extra.
     */
    private String webIndex; // 外界传来的跳转页面

    /**
     * 显示信息
     *
     * @param showString
     */
    private void showMessageUsehandler(String showString) {
        // Going through the handler lets background threads and HTTP callbacks change the label,
        // since the TextView must only be touched on the main thread.
        Message msg = Message.obtain();
        msg.what = UPDATE_MESSAGE;
        msg.obj = showString;
        mHandler.sendMessage(msg);
    }

    /**
     * Created in init() on the main thread without an explicit Looper, so its messages and posted
     * runnables run on the main thread.
     */
    private Handler mHandler;

    /**
     * Install prompt built once in init(); its positive and cancel callbacks re-show it, so it
     * stays up until the user installs or quits.
     */
    private Dialog updataDialog;

    /**
     * Wires the label, DAO, broadcast receiver, handler and install dialog. onCreate() calls it
     * before anything that posts to mHandler or shows the dialog.
     */
    private void init() {
        context = this;
        changeFileDao = new ChangeFileDaoImpl(context);
        showMessage = findViewById(R.id.showLoadingMessage);

        initBroadCast();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case UPDATE_MESSAGE:
                        showMessage.setText((String) msg.obj);
                        break;
                    case SHOW_MESSAGE:
                        showMessage.setVisibility(View.VISIBLE);
                        break;
                    case HIDE_MESSAGE:
                        showMessage.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }

        };

        String title = "应用升级消息";
        String info = AppConstants.APP_UPDATE_INFO;
        // The positive button opens the package installer and re-shows the dialog after 200 ms.
        // The negative button finishes and kills the process. Cancelling re-shows the dialog after
        // 200 ms.
        updataDialog = UpdateDialog.createDialog(context, title, info, "马上安装", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openApp();

                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!updataDialog.isShowing()) {
                                    updataDialog.show();
                                }
                            }
                        }, 200);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        // The analytics session end is recorded first, because nothing in this
                        // process runs after killProcess.
                        MobclickAgent.onKillProcess(LoadingActivity.this);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!updataDialog.isShowing()) {
                                    updataDialog.show();
                                }
                            }
                        }, 200);
                    }
                });
    }

    /**
     * Registers the receiver for the six actions handled in MyBroadcastReceiver; onDestroy()
     * unregisters it.
     */
    private void initBroadCast() {
        mBroadcastReceiver = new MyBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(AppConstants.START_UPDATE); // 更新
        mIntentFilter.addAction(AppConstants.NO_NETWORK_JUMP); // 无网络
        mIntentFilter.addAction(AppConstants.ACTION_SERVICE_DOWN_APP_SUC); // 安装包下载成功，可以弹出更新提示框
        mIntentFilter.addAction(AppConstants.ACTION_DOWNLOAD_APP_PROGRESS); // 安装包下载进度
        mIntentFilter.addAction(AppConstants.ACTION_JUMP);//跳转
        mIntentFilter.addAction(AppConstants.ACTION_NO_APP_UPDATE);
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            // Matches the registration in initBroadCast() so the receiver does not outlive the
            // activity.
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //如果有 外界传来的跳转页面路径 webIndex
        if (getIntent().hasExtra("jumpurl")) {
            webIndex = getIntent().getStringExtra("jumpurl");
        }
        init();

        if (!PreferenceUtil.getInstance().hadInstall()) {// 如果未安装过，将默认的缓存文件，安装之
            File zip = null;
            try {

                // Copies the bundled YouBi.zip asset into storage and extracts it into the files
                // dir.
                zip = Assets2DataCardUtil.write2DataFromInput("YouBi.zip",
                        "YouBi.zip", AppContext.CONTEXT);
                if (zip != null) {
                    ApacheZipUtil.readByApacheZipFile(zip.getAbsolutePath(),
                            AppContext.CONTEXT.getFilesDir().getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("zip path : " + zip);
            // The copied archive is deleted whether or not extraction succeeded. The installed
            // flag is set even when copying or unpacking threw, so this block runs at most once.
            if (zip != null && zip.exists()) {
                zip.delete();
            }
            PreferenceUtil.getInstance().setInstall(true);
        }
        // Startup continues with the config download whether or not the archive was installed this
        // time.
        downloadConfig();
    }

    /**
     * Processes change rows not yet marked done, on a new thread. A row with delete status removes
     * the local file. Other rows are downloaded unless a local copy already matches the MD5. On
     * success the row is marked done and dropped. On failure it may count an error and moves to
     * the back, so the loop ends only when every row has succeeded or been skipped.
     */
    private void upDateH5() {
        new Thread() {

            @Override
            public void run() {
                isUpdating = true;
                changeFiles = changeFileDao.findAllItemByDown(0);// 取出更新表格中没有更新的内容
                gen = new File(getFilesDir().getAbsolutePath() + "/YouBi");
                AppContext.log(TAG, "本次下载的数量：" + changeFiles.size());
                boolean resErrorFlag = false;
                final int totalNum = changeFiles.size();
                // A row leaves the list only on success, a missing or outside path, or once it has
                // five recorded errors.
                while (changeFiles.size() != 0) {
                    if (toStop)
                        return;
                    ChangeFile changeFile = changeFiles.get(0);
                    // Rows without a path are dropped without being marked done, so they remain
                    // pending in the database for the next pass.
                    if (changeFile == null || StringUtil.isNullOrEmpty(changeFile.getPath())) {
                        changeFiles.remove(0);
                        continue;
                    }
                    String path = changeFile.getPath();
                    // Paths that resolve outside gen, such as ones climbing out with .. segments,
                    // are dropped and nothing is written or deleted for them.
                    if (!isInsideDir(gen, path)) {
                        changeFiles.remove(0);
                        continue;
                    }
                    String urlStr = null;

                    try {
                        urlStr = UrlUtil.getDownlaodFileUrl(UrlUtil.pathWithURLEncode(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String status = changeFile.getStatus();

                    int errorNumber = changeFile.getErrorNumber();
                    //如果下载失败次数达到5次，跳过该文件
                    if (errorNumber >= 5) {
                        AppContext.log(TAG, "重试最大次数且不是网络引起导致失败");
                        changeFiles.remove(0);
                        // A skipped row stops h5LatestTime from being saved at the end, so the
                        // next check asks again from the older time.
                        resErrorFlag = true;
                        continue;
                    }

                    boolean operationRes = false;// 下载结果
                    // -3 means no download was attempted. Only downloader results -1 and -2, or 0
                    // with a wrong MD5, are counted as errors below.
                    int downRes = -3;
                    if (AppConstants.STATUS_DELETE.equals(status)) {
                        File delFile = new File(FileUtil.getInstance().getFilePathInDir(gen, path));
                        delFile.delete();
                        operationRes = true;
                    } else {// 新增和更新文件

                        AppContext.log(TAG, "下载地址" + urlStr);
                        boolean fileAlreadyDownload = false;
                        // A file already present with the expected MD5 counts as done without a
                        // download, so an interrupted pass resumes without fetching it again.
                        if (new File(gen, path).exists() && MD5equalsmd5.isEquals(changeFile.getMd5(), FileUtil.getInstance().getFilePathInDir(gen, path))) {
                            fileAlreadyDownload = true;
                            operationRes = true;
                        }
                        if (!fileAlreadyDownload) {
                            downRes = HttpDownloader.downfile(urlStr, gen, path);
                            if (downRes == 0) {// 下载成功
                                // A download that reports 0 still fails here if the written file's
                                // MD5 differs from the server's.
                                operationRes = MD5equalsmd5.isEquals(changeFile.getMd5(), FileUtil.getInstance().getFilePathInDir(gen, path));

                                AppContext.log(TAG, "服务器文件MD5：" + changeFile.getMd5());
                                AppContext.log(TAG, "下载后校验MD5：" + MD5Util.md5sum(FileUtil.getInstance().getFilePathInDir(gen, path)));
                            }
                        }
                    }

                    if (operationRes) {// 成功删除或者下载文件
                        changeFile.setDown(1);// 设置更新状态为已更新

                        long temUpdateTime = 0;
                        try {
                            // updatetime must parse as a decimal long; an unparsable or zero value
                            // leaves h5LatestTime unchanged.
                            temUpdateTime = Long.parseLong(changeFile.getUpdatetime());
                        } catch (NumberFormatException e) {
                            LogUtils.e("changeFile updateTime 解析失败");
                        }
                        if (temUpdateTime != 0) {
                            h5LatestTime = (temUpdateTime <= h5LatestTime) ? h5LatestTime : temUpdateTime;
                        }

                        changeFileDao.updateItemDown(changeFile);// 从数据库更改里面更新
                        changeFiles.remove(0);// 从要更新的列表里面删除该文件
                        // Percent of rows removed so far, skipped rows included. Example: totalNum
                        // 4 with 1 row left gives (4-1)*100/4 = 75. totalNum is never 0 here
                        // because the loop only runs on a non-empty list.
                        showMessageUsehandler("页面正在升级:"
                                + ((totalNum - changeFiles.size()) * 100 / totalNum) + "%");

                    } else {
                        if (downRes == -1 || downRes == -2 || downRes == 0) {
                            errorNumber++;
                            changeFile.setErrorNumber(errorNumber);
                            // Errors are written back to the table so the five-try limit holds
                            // across passes, not just within this one.
                            changeFileDao.updateItemError(changeFile);
                        }
                        // Appending before removing index 0 also works when this is the only row:
                        // [A] becomes [A, A], then [A].
                        changeFiles.add(changeFile);
                        changeFiles.remove(0);
                    }

                }

                // Once every row is handled, the saved time advances only if no row was skipped.
                // The download flags are then updated and jump() leaves for the home screen or the
                // install prompt.
                if (!toStop) {
                    if (h5LatestTime != 0 && !resErrorFlag) {
                        PreferenceUtil.getInstance().setFileUpdateTime(h5LatestTime+"");
                    }
                    LogUtils.d("当前本地保存h5页面升级时间：" + PreferenceUtil.getInstance().getFileUpdateTime());
                    PreferenceUtil.getInstance().setNextToMove(true);
                    PreferenceUtil.getInstance().setDownloadingFile(false);
                    jump();
                }
            }
        }.start();
    }

    /**
     * Resolves both paths canonically, following . and .. segments and symlinks, and requires the
     * target to start with the base plus a separator. Example: with base /files/YouBi, path
     * a/b.html passes; ../x.html resolves to /files/x.html and fails, as does an empty path that
     * resolves to the base itself. An IOException counts as outside.
     */
    private static boolean isInsideDir(File base, String path) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, path).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads config.xml into YouBi, the same file the failure path reads back, and stores its
     * values. Every callback path then ends in showUpdate() or startDownloadService().
     */
    private void downloadConfig() {
        mHandler.sendEmptyMessage(SHOW_MESSAGE);// 显示加载信息
        HttpUtils http = new HttpUtils();
        String file = getFilesDir().getAbsolutePath() + "/YouBi/config.xml";

        http.download(AppConstants.URL_DOWNLOAD_CONFIG, file,
                false, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        try {
                            SAXReader reader = new SAXReader();
                            ParseConfig parser = new ParseConfig(reader.read(responseInfo.result));
                            saveConfigToSP(parser);
                            if (PreferenceUtil.getInstance().isNextToInstall()) {// 应用更新包已下载
                                showUpdate();
                            } else {// 应用更新包没有下载,启动应用更新包下载任务
                                startDownloadService();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            startDownloadService();// 配置无法解析，沿用已保存的配置继续
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("downloadConfig onFailure:" + msg);

                        showMessageUsehandler("网络好像不给力");
                        try {
                            // Falls back to whatever config.xml already sits in YouBi from earlier
                            // runs.
                            InputStream in = new FileInputStream(new File(getFilesDir().getAbsolutePath() + "/YouBi/config.xml"));
                            SAXReader reader = new SAXReader();
                            ParseConfig parser = new ParseConfig(reader.read(in));
                            in.close();
                            saveConfigToSP(parser);
                            if (PreferenceUtil.getInstance().isNextToInstall()) {// 应用更新包已下载
                                showUpdate();
                            } else {// 应用更新包没有下载,启动应用更新包下载任务
                                startDownloadService();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            startDownloadService();// 本地配置无法读取，沿用已保存的配置继续
                        }

                    }
                });
    }

    /**
     * Stamps the cache time, then asks for web files changed since the stored file update time. A
     * network failure or a JSON error still runs the update pass, so rows left pending from
     * earlier passes are processed.
     */
    private void checkH5() {
        PreferenceUtil.getInstance().setFileCacheTime(TimeUtil.getUpdateTime(System.currentTimeMillis()));
        HttpUtils http = new HttpUtils();
        String url = UrlUtil.getNewFileUrl(PreferenceUtil.getInstance().getFileUpdateTime());
        System.out.println("check h5 url :" + url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("checkH5 onFailure");
                startDownloadH5();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    parseFileCheckResult(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    startDownloadH5();
                }
            }
        });
    }

    /**
     * 启动应用更新包下载服务
     */
    public void startDownloadService() {
        APPDownloadService.startDownloadService(this,
                PreferenceUtil.getInstance().getAppUpdateTime());
    }

    /**
     * 开始升级h5页面
     */
    protected void startDownloadH5() {

        upDateH5();
        return;
    }

    /**
     * 保存服务器配置信息到客户端SharedPreference中
     *
     * @param parser
     */
    public void saveConfigToSP(ParseConfig parser) {
        PreferenceUtil.getInstance().setAppUpdateURL(parser.getAppUpdateURL());
        PreferenceUtil.getInstance().setFileUpdateURL(parser.getFileUpdateURL());
        PreferenceUtil.getInstance().setUrlAppChangedlistUpdate(parser.getAppChangedlistURL());
        PreferenceUtil.getInstance().setUrlFileChangedlistUpdate(parser.getFileChangedlistURL());
        PreferenceUtil.getInstance().setHttpIndex(parser.getHttpIndex());
        PreferenceUtil.getInstance().setIconUrl(parser.iconUrl);

    }

    /**
     * 解析json格式的网页更新列表
     *
     * @param res
     * @throws JSONException
     */
    private void parseFileCheckResult(String res) throws JSONException {
        JSONObject json = new JSONObject(res);
        JSONObject op = json.getJSONObject("op");
        long nanotime = op.getLong("nanotime");
        String code = op.getString("code");
        String info = op.getString("info");
        String time = op.getString("time");
        String timestamp = op.getString("timestamp");

        int count = json.getInt("count");
        final JSONArray changelist = json.getJSONArray("changelist");//更新列表
        if (code.equals("Y")) {
            if (count != 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ArrayList<ChangeFile> lists = ModelToModelUtil.JsonArray2ChangeFile(changelist);
                            LogUtils.d("下载文件个数：" + lists.size());
                            showMessageUsehandler("准备升级页面...");
                            changeFileDao.addItem(lists);//保存到数据库升级表中
                        } catch (JSONException e) {
                        }
                        startDownloadH5();
                    }

                }).start();

            } else {
                startDownloadH5();
            }
        } else {
            startDownloadH5();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The first press only warns and sets isExit for 2000 ms; a second press in that window
        // finishes and kills the process.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Maps each registered action to a step. START_UPDATE runs upDateH5() unless isUpdating is
     * set. NO_NETWORK_JUMP and ACTION_JUMP call jump(). A finished package download calls
     * showUpdate(). Progress text goes to the loading label, and ACTION_NO_APP_UPDATE starts
     * checkH5().
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.START_UPDATE.equals(action)) {
                if (!isUpdating) {
                    upDateH5();
                }
            } else if (AppConstants.NO_NETWORK_JUMP.equals(action)) {
                jump();
            } else if (AppConstants.ACTION_SERVICE_DOWN_APP_SUC.equals(action)) {
                showUpdate();
            } else if (AppConstants.ACTION_DOWNLOAD_APP_PROGRESS.equals(action)) {
                String progress = intent.getStringExtra("downloadProgress");
                showMessageUsehandler(progress);

            } else if (AppConstants.ACTION_JUMP.equals(action)) {
                jump();
            } else if (AppConstants.ACTION_NO_APP_UPDATE.equals(action)) {
                checkH5();
            }
        }

    }

    /**
     * Opens the home screen unless an install is pending and showUpdate() shows the dialog. With
     * no pending install, the short-circuit skips showUpdate() entirely. The zero transition
     * removes the animation before this activity finishes.
     */
    public void jump() {
        if (!PreferenceUtil.getInstance().isNextToInstall() || !showUpdate()) {
            mHandler.sendEmptyMessage(HIDE_MESSAGE);// 隐藏加载提示信息
            Intent intent = new Intent(this, XinYuHomeActivity.class);
            if (webIndex != null) {
                intent.putExtra("jumpurl", webIndex);
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
            this.finish();
        }
    }

    /**
     * Opens the package file path stored in preferences with the package-archive MIME type.
     * NEW_TASK is added so the installer starts in its own task.
     */
    private void openApp() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(PreferenceUtil.getInstance().getDownAppDir()));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns true only when no package download is running and the file's MD5 matches the stored
     * update info; in that case it posts the dialog to the main thread. On a mismatch it clears
     * the pending-install flag, restarts the download and returns false. While a download runs, it
     * returns false and does nothing else.
     */
    protected boolean showUpdate() {
        boolean updated = false;
        updataInfo = PreferenceUtil.getInstance().getUpdateInfo();
        if (!PreferenceUtil.getInstance().getDownloadingApp()) {
            if (MD5equalsmd5.isEquals(updataInfo.getMd5(), PreferenceUtil.getInstance().getDownAppDir())) {// md5校验正常，可以弹出更新提示框

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!updataDialog.isShowing()) {
                            updataDialog.show();
                        }
                    }
                });

                updated = true;
            } else {// md5校验失败，开始重新下载
                PreferenceUtil.getInstance().setNextToInstall(false);
                startDownloadService();
            }
        }

        return updated;
    }
}
