/*
 * Wraps one private SharedPreferences file as a lazily created singleton, with a typed getter and
 * setter for each key of update bookkeeping. The stored data covers cache and update times, flags
 * for a pending file move or app install, download state, server URLs taken from the
 * configuration, and the last update record. Every setter opens its own Editor and calls commit(),
 * which writes synchronously and blocks the caller until the write ends. Getters fall back to
 * fixed defaults when a key is absent. Values with no preference type are stored as Base64 text of
 * Java serialization through setObject and getObject.
 */
package net.alrinex.android.dhqq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.model.ChangeFile;

public class PreferenceUtil {

    /**
     * Name of the preferences file; changing it leaves every value written under the old name
     * unreadable.
     */
    private static final String PREF_NAME = "dhqq_pref";

    /**
     * The key strings below are persisted on the device, so renaming one makes its stored value
     * appear absent and its getter return the default.
     */
    private static final String WEBVIEW_UA = "webview_ua";

    private static final String FILE_CACHE_TIME = "file_cache_time";

    private static final String FILE_UPDATE_TIME = "file_update_time";

    private static final String APP_CACHE_TIME = "app_cache_time";

    private static final String APP_UPDATE_TIME = "app_update_time";

    private static final String APP_PACKAGE_LAST_UPDATE_TIME = "app_pack_update_time";

    /**
     * The deprecated key stays defined so setDownloadId and getDownloadId keep reading and writing
     * the same entry.
     */
    @Deprecated
    private static final String DOWN_ID = "DownloadId";

    private static final String INSTALL = "install";

    private static final String NEXT_TO_MOVE_FILE = "next_to_move_file";

    private static final String NEXT_TO_INSTALL_APP = "next_to_install_app";

    private static final String APP_THIS_CODE = "app_this_code";

    private static final String DOWN_APP_DIR = "down_app_dir";

    private static final String DOWNLOADING_FILE = "downloading_file";

    private static final String DOWNLOADING_APP = "downloading_app";

    @Deprecated
    private static final String DOWN_FILE_URL = "down_file_url";

    private static final String APP_UPDATE_INFO_APP_PATH = "app_update_info_path";

    private static final String APP_UPDATE_INFO_APP_TIME = "app_update_info_time";

    private static final String APP_UPDATE_INFO_APP_STATUS = "app_update_info_status";

    private static final String APP_UPDATE_INFO_APP_MD5 = "app_update_info_md5";

    private static final String CONFIG_UPDATE_TIME = "config_update_time";

    private static final String URL_APP_UPDATE = "url_app_update";

    private static final String URL_FILE_UPDATE = "url_file_update";

    private static final String URL_APP_CHANGEDLIST_UPDATE = "url_app_changedlist_update";

    private static final String URL_FILE_CHANGEDLIST_UPDATE = "url_file_changedlist_update";

    private static final String HTTP_HOST = "http_host";

    private static final String HTTP_PORT = "http_port";

    private static final String HTTP_INDEX = "http_index";

    private static final String ACCESS_SERVER_LIST = "access_server_list";

    private static final String ANDROID_ID = "android_id";

	/**
	 * Public because ParseConfig reads an XML attribute of the same name.
	 */
	public static final String ICON_URL = "iconUrl";

    /**
     * Set once in the constructor; every accessor reads and writes through this one instance.
     */
    private final SharedPreferences pref;

    private static PreferenceUtil instance;

    /**
     * Uses double-checked locking with the PREF_NAME constant as the lock, so concurrent first
     * calls still create only one instance. AppContext.CONTEXT must be set before the first call,
     * because the constructor reads it.
     */
    public static PreferenceUtil getInstance() {

        if (instance == null) {
            synchronized (PREF_NAME) {
                if (instance == null) {
                    instance = new PreferenceUtil();
                }
            }
        }

        return instance;
    }

    private PreferenceUtil() {

        // MODE_PRIVATE limits the file to this app's user ID.
        pref = AppContext.CONTEXT.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getWebViewUA() {

        return pref.getString(WEBVIEW_UA, "");
    }

    public void setWebViewUA(String ua) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(WEBVIEW_UA, ua);
        appspEditor.commit();
    }

    public void setFileCacheTime(String time) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(FILE_CACHE_TIME, time);
        appspEditor.commit();
    }

    public String getFileCacheTime() {

        // Times are stored as strings, and "0" is the default before any cache time is written.
        return pref.getString(FILE_CACHE_TIME, "0");
    }

    public void setFileUpdateTime(String time) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(FILE_UPDATE_TIME, time);
        appspEditor.commit();

    }

    public String getFileUpdateTime() {

        return pref.getString(FILE_UPDATE_TIME, AppConstants.FILE_UPDATE_START_TIME);
    }

    public void setAppCacheTime(String time) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(APP_CACHE_TIME, time);
        appspEditor.commit();

    }

    public String getAppCacheTime() {

        // The default is APP_UPDATE_START_TIME, the same one getAppUpdateTime uses, so both return
        // the same value until one is set.
        return pref.getString(APP_CACHE_TIME, AppConstants.APP_UPDATE_START_TIME);
    }

    public void setAppUpdateTime(String time) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(APP_UPDATE_TIME, time);
        appspEditor.commit();

    }

    public String getAppUpdateTime() {

        return pref.getString(APP_UPDATE_TIME, AppConstants.APP_UPDATE_START_TIME);
    }

    /**
     * Stored as a long, unlike the string-valued times above.
     */
    public void setAppPackUpdataTime(long time) {

        Editor appspEditor = pref.edit();
        appspEditor.putLong(APP_PACKAGE_LAST_UPDATE_TIME, time);
        appspEditor.commit();

    }

    public long getAppPackUpdataTime() {

        // -1 means no package update time has been recorded.
        return pref.getLong(APP_PACKAGE_LAST_UPDATE_TIME, -1);
    }

    @Deprecated
    public void setDownloadId(long id) {

        Editor appspEditor = pref.edit();

        appspEditor.putLong(DOWN_ID, id);
        appspEditor.commit();
    }

    @Deprecated
    public Long getDownloadId() {

        // The primitive from getLong is autoboxed into the declared Long, so the result is never
        // null.
        return pref.getLong(DOWN_ID, -1);
    }

    public void setInstall(boolean install) {

        Editor appspEditor = pref.edit();

        appspEditor.putBoolean(INSTALL, install);
        appspEditor.commit();
    }

    public boolean hadInstall() {

        return pref.getBoolean(INSTALL, false);
    }

    /**
     * 下一次启动是否需要拷贝文件
     * 
     * @param move
     */
    public void setNextToMove(boolean move) {

        Editor appspEditor = pref.edit();

        appspEditor.putBoolean(NEXT_TO_MOVE_FILE, move);
        appspEditor.commit();
    }

    public boolean getNextToMove() {

        // false until setNextToMove(true) is committed, so a fresh install never triggers a file
        // move.
        return pref.getBoolean(NEXT_TO_MOVE_FILE, false);
    }

    /**
     * 下一次启动是否需要安装
     * 
     * @param install
     */
    public void setNextToInstall(boolean install) {

        Editor appspEditor = pref.edit();

        appspEditor.putBoolean(NEXT_TO_INSTALL_APP, install);
        appspEditor.commit();
    }

    public boolean isNextToInstall() {

        return pref.getBoolean(NEXT_TO_INSTALL_APP, false);
    }

    /**
     * 记录当前的版本，当APP采用新的版本启动的时候，代表新的安装成功。
     * 
     * @param version
     */
    public void setAppThisCode(int version) {

        Editor appspEditor = pref.edit();

        appspEditor.putInt(APP_THIS_CODE, version);
        appspEditor.commit();
    }

    /**
     * 获取当前版本
     */
    public int getAppThisCode() {

        // 0 is returned when no version has been recorded; it differs from any real version code
        // saved by setAppThisCode.
        return pref.getInt(APP_THIS_CODE, 0);
    }

    public void setDownAppDir(String appDir) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(DOWN_APP_DIR, appDir);
        appspEditor.commit();
    }

    public String getDownAppDir() {

        return pref.getString(DOWN_APP_DIR, "");
    }

    public void setDownloadingFile(boolean down) {

        Editor appspEditor = pref.edit();

        appspEditor.putBoolean(DOWNLOADING_FILE, down);
        appspEditor.commit();
    }

    public boolean getDownloadingFile() {

        return pref.getBoolean(DOWNLOADING_FILE, false);
    }

    public void setDownloadingApp(boolean down) {

        Editor appspEditor = pref.edit();

        appspEditor.putBoolean(DOWNLOADING_APP, down);
        appspEditor.commit();
    }

    public boolean getDownloadingApp() {

        return pref.getBoolean(DOWNLOADING_APP, false);
    }

    @Deprecated
    public void setDownFileUrl(String url) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(DOWN_FILE_URL, url);
        appspEditor.commit();
    }

    @Deprecated
    public String getDownFileUrl() {

        return pref.getString(DOWN_FILE_URL, "");
    }

    /**
     * All four fields go into one commit, so they are written together. A null field behaves like
     * remove() for its key and is read back as "" by getUpdateInfo.
     */
    public void setUpdateInfo(ChangeFile info) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(APP_UPDATE_INFO_APP_PATH, info.getPath());
        appspEditor.putString(APP_UPDATE_INFO_APP_TIME, info.getUpdatetime());
        appspEditor.putString(APP_UPDATE_INFO_APP_STATUS, info.getStatus());
        appspEditor.putString(APP_UPDATE_INFO_APP_MD5, info.getMd5());
        appspEditor.commit();
    }

    public ChangeFile getUpdateInfo() {

        // Builds a new ChangeFile on each call; with nothing saved, all four fields are "" rather
        // than null.
        ChangeFile info = new ChangeFile();
        info.setPath(pref.getString(APP_UPDATE_INFO_APP_PATH, ""));
        info.setUpdatetime(pref.getString(APP_UPDATE_INFO_APP_TIME, ""));
        info.setStatus(pref.getString(APP_UPDATE_INFO_APP_STATUS, ""));
        info.setMd5(pref.getString(APP_UPDATE_INFO_APP_MD5, ""));

        return info;
    }

    public void setConfigUpdateTime(String configUpdateTime) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(CONFIG_UPDATE_TIME, configUpdateTime);
        appspEditor.commit();
    }

    public String getConfigUpdateTime() {

        return pref.getString(CONFIG_UPDATE_TIME, "0");
    }

    public void setAppUpdateURL(String appUpdateURL) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(URL_APP_UPDATE, appUpdateURL);
        appspEditor.commit();
    }

    public String getAppUpdateURL() {

        return pref.getString(URL_APP_UPDATE, "");
    }

    public void setFileUpdateURL(String fileUpdateURL) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(URL_FILE_UPDATE, fileUpdateURL);
        appspEditor.commit();
    }

    public String getFileUpdateURL() {

        return pref.getString(URL_FILE_UPDATE, "");
    }

    public void setUrlAppChangedlistUpdate(String urlappchangedlist) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(URL_APP_CHANGEDLIST_UPDATE, urlappchangedlist);
        appspEditor.commit();
    }

    public String getUrlAppChangedlistUpdate() {

        return pref.getString(URL_APP_CHANGEDLIST_UPDATE, "");
    }

    public void setUrlFileChangedlistUpdate(String urlfilechangedlist) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(URL_FILE_CHANGEDLIST_UPDATE, urlfilechangedlist);
        appspEditor.commit();
    }

    public String getUrlFileChangedlistUpdate() {

        return pref.getString(URL_FILE_CHANGEDLIST_UPDATE, "");
    }

    public void setHttpHost(String httpHost) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(HTTP_HOST, httpHost);
        appspEditor.commit();
    }

    public String getHttpHost() {

        return pref.getString(HTTP_HOST, "");
    }

    public void setHttpPort(int httpPort) {

        Editor appspEditor = pref.edit();
        appspEditor.putInt(HTTP_PORT, httpPort);
        appspEditor.commit();

    }

    public int getHttpPort() {

        // 0 means no port has been stored.
        return pref.getInt(HTTP_PORT, 0);
    }

    public void setHttpIndex(String httpIndex) {

        Editor appspEditor = pref.edit();
        appspEditor.putString(HTTP_INDEX, httpIndex);
        appspEditor.commit();
    }

    public String getHttpIndex() {

        return pref.getString(HTTP_INDEX, "");
    }

    public void setAccessServerList(ArrayList<HashMap<String, String>> accessServerList) {

        // Goes through setObject, so the list and its maps are serialized; ArrayList and HashMap
        // of strings are both Serializable.
        this.setObject(ACCESS_SERVER_LIST, accessServerList);
    }

    public ArrayList<HashMap<String, String>> getAccessServerList() {

        // The null class argument is not read by getObject and only fixes the return type; the
        // result is null if nothing was saved or reading fails.
        return this.getObject(ACCESS_SERVER_LIST, null);
    }

    public void setAndroidID(String id) {

        Editor appspEditor = pref.edit();

        appspEditor.putString(ANDROID_ID, id);
        appspEditor.commit();
    }

    public String getAndroidID() {

        return pref.getString(ANDROID_ID, "");
    }

    public void clear() {

        Editor appspEditor = pref.edit();

        // Removes every key in this file, including URLs, flags and the access server list, so
        // each getter returns its default afterwards.
        appspEditor.clear();
        appspEditor.commit();
    }

    /**
     * 保存对象
     * 
     * @param key
     * @param object
     */
    public void setObject(String key, Object object) {

        // Serializes the object to bytes, encodes them as Base64 text and stores the text as a
        // string. On an IOException nothing is committed and any earlier value for the key is
        // kept.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(object);
            // Base64 output is ASCII, so building the String with the platform charset does not
            // alter it.
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            Editor editor = pref.edit();
            editor.putString(key, objectVal);
            editor.commit();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing a ByteArrayOutputStream has no effect; out is closed afterwards and releases
            // nothing beyond the in-memory buffer.
            try {
                if(baos != null) {

                    baos.close();
                }
                if(out != null) {

                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取保存的Object对象
     * 
     * @param key
     * @return 保存的对象，不存在或读取失败时为 null
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> clazz) {

        // Stays null if the key is absent or any read step fails, which is how callers tell a
        // missing value from a stored one.
        T t = null;
        if(pref.contains(key)) {
            // contains() is checked first so getString is not asked for an absent key, which would
            // return the null default.
            byte[] buffer = Base64.decode(pref.getString(key, null), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked because of erasure, so a stored object of another type
                // raises ClassCastException at the caller's assignment, not here.
                t = (T) ois.readObject();
            }
            catch (StreamCorruptedException e) {
                // Corrupt data, I/O failures and unknown classes are all logged and turned into a
                // null result.
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if(bais != null) {
                        bais.close();
                    }
                    if(ois != null) {
                        ois.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

	public void setIconUrl(String iconUrl) {
		Editor appspEditor = pref.edit();
		appspEditor.putString(ICON_URL, iconUrl);
		appspEditor.commit();
	}
	
	/**
	 * This default is the same URL ParseConfig uses when the configuration has no icon attribute.
	 */
	public String getIconUrl() {
		return pref.getString(ICON_URL, "http://www.app-host.example:81/test/images/exchange/icon.png");
	}
}
