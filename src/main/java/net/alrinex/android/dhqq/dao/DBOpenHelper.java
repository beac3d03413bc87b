/*
 * Creates and opens the dhqq_down.db SQLite file with two tables: filedownlog for per-thread
 * download progress and changelist for files to download. It also holds the static lock that both
 * DAOs synchronize on.
 */
package net.alrinex.android.dhqq.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;//数据的版本
    public static final String DB_NAME = "dhqq_down.db";//数据库的名称
    public static final String TAB_FILE_DOWN = "filedownlog";//表名称
    public static final String TAB_CHANGE_LIST = "changelist";//变化列表表
    
    /**
     * Static, so it is shared by every DAO instance; holding it around open, query and close keeps
     * one handle in use at a time.
     */
    public static final Object lockObj = new Object(); //线程同步对象
    
    /**
     * 构造函数,根据上下文环境，数据库名称
     * 版本信息 来创建这个数据库
     * @param context
     */
    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * 第一次创建数据库时，创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //下载日志表,用与记录下载进度
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TAB_FILE_DOWN + " (_id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
        // path must be present but is not unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TAB_CHANGE_LIST + " (_id integer primary key autoincrement, path text not null, md5 text ,status text ,updatetime text ,errornumber INTEGER,down  INTEGER)");
    }

    /**
     * With VERSION fixed at 1 this never runs; raising VERSION without filling it in leaves
     * existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	//第一版,无需升级
    }

}
