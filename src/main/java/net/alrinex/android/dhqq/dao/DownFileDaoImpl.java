/*
 * Records download progress in filedownlog, one row per download path and thread id with the bytes
 * done so far. Rows are added per thread, their length is updated by path and thread id, they are
 * read back by path, and they are removed by path or all at once. Every call holds
 * DBOpenHelper.lockObj and opens and closes the database itself.
 */
package net.alrinex.android.dhqq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.alrinex.android.dhqq.model.DownFile;

public class DownFileDaoImpl implements DownFileDao {

    private DBOpenHelper helper;

    public DownFileDaoImpl(Context context) {
    	helper = new DBOpenHelper(context);
    }

    @Override
    public void insertItem(DownFile item) {
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("downpath", item.getDownpath());
            value.put("threadid", item.getThreadid());
            value.put("downlength", item.getDownlength());
            // The row id returned by insert is not used, and the method returns nothing either
            // way.
            db.insert(DBOpenHelper.TAB_FILE_DOWN, null, value);
            value.clear();
            db.close();
        }
    }

    @Override
    public void addItem(List<DownFile> lists) {
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            // Rows are inserted one by one with no transaction; each item adds a row even if its
            // path and thread id are already stored.
            for (DownFile item : lists) {
                value.put("downpath", item.getDownpath());
                value.put("threadid", item.getThreadid());
                value.put("downlength", item.getDownlength());
                db.insert(DBOpenHelper.TAB_FILE_DOWN, null, value);
                value.clear();
            }
            db.close();
        }
    }

    @Override
    public void deleteItemByPath(String path) {
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes the rows of every thread for this path at once.
            db.execSQL("delete from " + DBOpenHelper.TAB_FILE_DOWN + " where downpath=?", new Object[]{path});
            db.close();
        }
    }

    @Override
    public void updateItem(DownFile item) {
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("downlength", item.getDownlength());
            // Only downlength changes, on the row matching both path and thread id. The thread id
            // is turned into a string for binding, and if no row matches, nothing changes.
            db.update(DBOpenHelper.TAB_FILE_DOWN, values, "downpath=?  and threadid=?",
                    new String[]{item.getDownpath(), item.getThreadid() + ""});
            db.close();
        }
    }

    @Override
    public List<String> findAllPath() {
        List<String> lists = new ArrayList<String>();
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // No DISTINCT is used, so a path downloaded by three threads appears three times in
            // the list.
            Cursor cursor = db.rawQuery("select downpath from " + DBOpenHelper.TAB_FILE_DOWN, new String[]{});
            while (cursor.moveToNext()) {
                lists.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
            return lists;
        }
    }

    @Override
    public List<DownFile> findItemByPath(String path) {
        List<DownFile> lists = new ArrayList<DownFile>();
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select threadid, downlength from " + DBOpenHelper.TAB_FILE_DOWN + " where downpath=?", new String[]{path});
            while (cursor.moveToNext()) {
                // Column 0 is threadid and column 1 is downlength, passed in that order after the
                // path; an unknown path gives an empty list.
                DownFile item = new DownFile(path, cursor.getInt(0), cursor.getInt(1));
                lists.add(item);
            }
            cursor.close();
            db.close();
            return lists;
        }
    }

    @Override
    public void clear() {
        synchronized (DBOpenHelper.lockObj) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Empties only filedownlog; changelist is left as it is.
            db.execSQL("delete from " + DBOpenHelper.TAB_FILE_DOWN);
            db.close();
        }
    }
}
