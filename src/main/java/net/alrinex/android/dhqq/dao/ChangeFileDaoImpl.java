/*
 * Stores and reads the changelist table, the list of files to download, each row keyed by relative
 * path with md5, status, update time, error count and a down flag. Every method takes the static
 * DBOpenHelper.lockObj, which DownFileDaoImpl also holds, so database calls from both classes run
 * one at a time. Each call opens its own database handle and closes it before returning. Rows come
 * in through addItem or insertItem, are changed in place by path through the update methods, and
 * are read back whole or filtered by the down value.
 */
package net.alrinex.android.dhqq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.alrinex.android.dhqq.model.ChangeFile;

public class ChangeFileDaoImpl implements ChangeFileDao {

	/**
	 * Each DAO instance builds its own helper, but the database file is shared by name and the
	 * lock is static, so separate instances still run one at a time.
	 */
	private DBOpenHelper helper;
	
	public ChangeFileDaoImpl(Context context) {
		helper = new DBOpenHelper(context);
	}
	
	@Override
	public long addItem(List<ChangeFile> changeFiles) {
		// Items are written one by one with no transaction, so rows inserted before an exception
		// stay and the count returned covers only them. The exception is printed and swallowed,
		// and a null list ends the same way with 0.
		synchronized (DBOpenHelper.lockObj) {
			long result = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				ContentValues value = new ContentValues();
				for(ChangeFile item : changeFiles) {
					// Removing every row with the same path first makes the list replace earlier
					// entries rather than add duplicates, since the table has no unique constraint
					// on path.
					db.delete(DBOpenHelper.TAB_CHANGE_LIST, "path = ?", new String[]{item.getPath()});
					value.put("path", item.getPath());
					value.put("md5", item.getMd5());
					value.put("status", item.getStatus());
					value.put("updatetime", item.getUpdatetime());
					value.put("errornumber", item.getErrorNumber());
					value.put("down", item.getDown());
					long rowid = db.insert(DBOpenHelper.TAB_CHANGE_LIST, null, value);
					// insert returns -1 on failure; three items where the second insert fails give
					// a result of 2.
					if(rowid != -1) {
						result ++;
					}
					value.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	@Override
	@Deprecated
	public long delAllItem() {
		synchronized (DBOpenHelper.lockObj) {
			long result = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			// The where clause "1" matches every row, so all rows go and the number removed is
			// returned.
			result = db.delete(DBOpenHelper.TAB_CHANGE_LIST,"1",null);
			db.close();
			return result;
		}
	}

	@Override
	@Deprecated
	public boolean delItemByPath(String path) {
		synchronized (DBOpenHelper.lockObj) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			
			int rowCount = db.delete(DBOpenHelper.TAB_CHANGE_LIST, "path=?", new String[]{path});
			db.close();
			// True when at least one row had this path; path is not unique, so several rows can be
			// removed at once.
			result = rowCount != 0;
			return result;
		}
	}

	@Override
	@Deprecated
	public boolean updateItem(ChangeFile changeFile) {
		synchronized (DBOpenHelper.lockObj) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("md5", changeFile.getMd5());
			values.put("status", changeFile.getStatus());
			values.put("updatetime", changeFile.getUpdatetime());
			values.put("errornumber", changeFile.getErrorNumber());
			values.put("down", changeFile.getDown());
			// Every column but path is overwritten from the object, matched by path; all rows with
			// that path change, and false means no row matched.
			int rowCount = db.update(DBOpenHelper.TAB_CHANGE_LIST, values, "path=?", new String[]{changeFile.getPath()});
			values.clear();
			db.close();
			result = rowCount != 0;
			return result;
		}
	}
	
	/**
	 * Makes the same writes as updateItem: all columns but path are replaced for rows with this
	 * path, returning whether any matched.
	 */
	public boolean updateItemDown(ChangeFile changeFile) {
		synchronized (DBOpenHelper.lockObj) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("md5", changeFile.getMd5());
			values.put("status", changeFile.getStatus());
			values.put("updatetime", changeFile.getUpdatetime());
			values.put("errornumber", changeFile.getErrorNumber());
			values.put("down", changeFile.getDown());
			int rowCount = db.update(DBOpenHelper.TAB_CHANGE_LIST, values, "path=?", new String[]{changeFile.getPath()});
			values.clear();
			db.close();
			result = rowCount != 0;
			return result;
		}
	}
	
	/**
	 * The error count is not incremented here; the value already on the object is written along
	 * with every other column except path.
	 */
	public boolean updateItemError(ChangeFile changeFile) {
		synchronized (DBOpenHelper.lockObj) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("md5", changeFile.getMd5());
			values.put("status", changeFile.getStatus());
			values.put("updatetime", changeFile.getUpdatetime());
			values.put("errornumber", changeFile.getErrorNumber());
			values.put("down", changeFile.getDown());
			int rowCount = db.update(DBOpenHelper.TAB_CHANGE_LIST, values, "path=?", new String[]{changeFile.getPath()});
			values.clear();
			db.close();
			result = rowCount != 0;
			return result;
		}
	}

	@Override
	public ChangeFile findItemByPath(String path) {
		synchronized (DBOpenHelper.lockObj) {
			ChangeFile result = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			// Columns are requested in a fixed order, so colname[0] to colname[5] below are path,
			// md5, status, updatetime, errornumber and down.
			Cursor cursor = db.query(DBOpenHelper.TAB_CHANGE_LIST, new String[]{"path", "md5", "status", "updatetime", "errornumber","down"}, "path=?", new String[]{path}, null, null, null);
			if(cursor != null) {
				String[] colname;
				// Only the first matching row is read; with no match the result stays null.
				if(cursor.moveToFirst()) {
					colname = cursor.getColumnNames();
					result = new ChangeFile();
					result.setPath(cursor.getString(cursor.getColumnIndex(colname[0])));
					result.setMd5(cursor.getString(cursor.getColumnIndex(colname[1])));
					result.setStatus(cursor.getString(cursor.getColumnIndex(colname[2])));
					result.setUpdatetime(cursor.getString(cursor.getColumnIndex(colname[3])));
					result.setErrorNumber(cursor.getInt(cursor.getColumnIndex(colname[4])));
					result.setDown(cursor.getInt(cursor.getColumnIndex(colname[5])));
					cursor.close();
				}
			}
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			return result;
		}
	}

	@Override
	public List<ChangeFile> findAllItem() {
		synchronized (DBOpenHelper.lockObj) {
			List<ChangeFile> result = new ArrayList<ChangeFile>();
			SQLiteDatabase db = helper.getReadableDatabase();
			// With no where clause and no ordering, every row comes back in the order SQLite
			// yields them; an empty table gives an empty list rather than null.
			Cursor cursor = db.query(DBOpenHelper.TAB_CHANGE_LIST, new String[]{"path", "md5", "status", "updatetime", "errornumber","down"}, null, null, null, null, null);
			if(cursor != null) {
				String[] colname;
				while (cursor.moveToNext()) {
					ChangeFile changeFile = new ChangeFile();
					colname = cursor.getColumnNames();
					changeFile.setPath(cursor.getString(cursor.getColumnIndex(colname[0])));
					changeFile.setMd5(cursor.getString(cursor.getColumnIndex(colname[1])));
					changeFile.setStatus(cursor.getString(cursor.getColumnIndex(colname[2])));
					changeFile.setUpdatetime(cursor.getString(cursor.getColumnIndex(colname[3])));
					changeFile.setErrorNumber(cursor.getInt(cursor.getColumnIndex(colname[4])));
					changeFile.setDown(cursor.getInt(cursor.getColumnIndex(colname[5])));
					result.add(changeFile);
				}
				cursor.close();
			}
			db.close();
			return result;
		}
	}
	
	@Override
	public List<ChangeFile> findAllItemByDown(int need) {
		synchronized (DBOpenHelper.lockObj) {
			List<ChangeFile> result = new ArrayList<ChangeFile>();
			SQLiteDatabase db = helper.getReadableDatabase();
			// The int is bound as a string, and the down column's INTEGER affinity converts it
			// back, so need=1 matches rows whose down is 1.
			Cursor cursor = db.query(DBOpenHelper.TAB_CHANGE_LIST, new String[]{"path", "md5", "status", "updatetime", "errornumber","down"}, "down=? ", new String[]{String.valueOf(need)}, null, null, null);
			if(cursor != null) {
				ChangeFile changeFile = null;
				String[] colname;
				while (cursor.moveToNext()) {
					changeFile = new ChangeFile();
					colname = cursor.getColumnNames();
					changeFile.setPath(cursor.getString(cursor.getColumnIndex(colname[0])));
					changeFile.setMd5(cursor.getString(cursor.getColumnIndex(colname[1])));
					changeFile.setStatus(cursor.getString(cursor.getColumnIndex(colname[2])));
					changeFile.setUpdatetime(cursor.getString(cursor.getColumnIndex(colname[3])));
					changeFile.setErrorNumber(cursor.getInt(cursor.getColumnIndex(colname[4])));
					changeFile.setDown(cursor.getInt(cursor.getColumnIndex(colname[5])));
					result.add(changeFile);
				}
				cursor.close();
			}
			db.close();
			return result;
		}
	}
	
	@Override
	@Deprecated
	public int findAllItemSize() {
		synchronized (DBOpenHelper.lockObj) {
			int result = 0;
			SQLiteDatabase db = helper.getReadableDatabase();
			// Only path is selected and rows are counted by stepping the cursor, so 4 rows give 4.
			Cursor cursor = db.query(DBOpenHelper.TAB_CHANGE_LIST, new String[]{"path"}, null, null, null, null, null);
			if(cursor != null) {
				while (cursor.moveToNext()) {
				    result ++;
				}
				cursor.close();
			}
			db.close();
			return result;
		}
	}

	@Override
	public boolean insertItem(ChangeFile changeFile) {
		synchronized (DBOpenHelper.lockObj) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("path", changeFile.getPath());
			values.put("md5", changeFile.getMd5());
			values.put("status", changeFile.getStatus());
			values.put("updatetime", changeFile.getUpdatetime());
			values.put("errornumber", changeFile.getErrorNumber());
			values.put("down", changeFile.getDown());
			// Unlike addItem, this removes no earlier row with the same path, so inserting a path
			// already present leaves two rows. True means insert returned a row id rather than -1.
			long rowid = db.insert(DBOpenHelper.TAB_CHANGE_LIST, null, values);
			db.close();
			result = rowid != -1;
			return result;
		}
	}
	
	
}
