/*
 * Reads and writes the download and local-list tables for the resource-bundle code through one
 * shared DBManager. Every method calls openDatabase, then closeDatabase in a finally block.
 * Download rows are inserted with status -1 and listed newest bundle first as JSON. Local-list
 * rows are found by type and name and carry a timestamp that dataIsNeedUpdate compares against a
 * newer one. Errors never reach callers: they go to appendLog with the method name, and the method
 * returns its starting value of false, 0 or an empty or partly filled array.
 */
package com.beldanix.sdk.service.bizpad.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beldanix.sdk.service.bizpad.ResBundleHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDao {
    private static final String TAG = "sql";
    /**
     * Shared by all methods; each open is matched by a close in the method's finally block.
     */
    private DBManager manager;

    public LocalDao(Context context) {
        // The singleton helper is handed to DBManager.initializeInstance before getInstance is
        // called, so the manager is fetched only after a helper has been passed in.
        DBManager.initializeInstance(LocalDBHelper.getInstance(context));
        manager = DBManager.getInstance();
    }

    /**
     * 查询下载版本是否存在
     */
    public boolean findVersionExist(String version) {
        // True only when at least one row has this exact version; false for no match or any
        // exception.
        boolean flag = false;
        try {
            //查询数据
            SQLiteDatabase database = manager.openDatabase();
            // The version is bound through the ? placeholder instead of being concatenated, so
            // quote characters in it cannot change the SQL.
            String sql = "select * from " + LocalDBHelper.TABLE_DOWNLOAD + " where " + LocalDBHelper.COLUMN_DOWNLOAD_VERSION + "=?";
            Cursor cursor = database.rawQuery(sql, new String[]{version});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    flag = true;
                    Log.i(TAG, "findVersionExist:  " + version + " 已经下载过了");
                }
                cursor.close();
            }
        } catch (Exception e) {
            ResBundleHandler.logUtils.appendLog("findVersionExist", e.getMessage());
        } finally {
            manager.closeDatabase();
        }
        return flag;
    }

    /**
     * 插入下载数据
     */
    public long insertDownload(String url, String version, Long bundleTime) {
        // Stays 0 if an exception is thrown; otherwise it holds what SQLiteDatabase.insert
        // returns, the new row id or -1 when the insert fails.
        long index = 0;
        try {
            //插入数据
            SQLiteDatabase database = manager.openDatabase();
            ContentValues values = new ContentValues();
            values.put(LocalDBHelper.COLUMN_DOWNLOAD_URL, url);
            // Every new download starts with status -1, which getDownLoadList later reports
            // unchanged.
            values.put(LocalDBHelper.COLUMN_DOWNLOAD_STATUS, -1);
            values.put(LocalDBHelper.COLUMN_DOWNLOAD_BUNDLE_TIME, bundleTime);
            values.put(LocalDBHelper.COLUMN_DOWNLOAD_VERSION, version);
            // The download time is the device clock in milliseconds at insert, kept separate from
            // the bundle time the caller supplies.
            values.put(LocalDBHelper.COLUMN_DOWNLOAD_TIME, System.currentTimeMillis());
            index = database.insert(LocalDBHelper.TABLE_DOWNLOAD, null, values);
        } catch (Exception e) {
            ResBundleHandler.logUtils.appendLog("insertDownload", e.getMessage());
        } finally {
            manager.closeDatabase();
        }
        return index;
    }

    /**
     * 存不存在本地数据
     */
    public boolean findLocalData(String name, String type) {
        boolean flag = false;
        try {
            //查询数据
            SQLiteDatabase database = manager.openDatabase();

            String sql = "select * from " + LocalDBHelper.TABLE_LOCAL_LIST + " where " + LocalDBHelper.COLUMN_LOCAL_LIST_TYPE + "=? and " +
                    LocalDBHelper.COLUMN_LOCAL_LIST_NAME + "=?";

            // Arguments are given as type, then name, to match the placeholder order in the WHERE
            // clause, not the method's parameter order.
            Cursor cursor = database.rawQuery(sql, new String[]{type, name});
            Log.i(TAG, "findLocalData: sql = " + sql);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    flag = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            ResBundleHandler.logUtils.appendLog("findLocalData", e.getMessage());
        } finally {
            manager.closeDatabase();
        }
        return flag;
    }

    /**
     * 判断是都需要更新本地数据
     *
     * @param name 本地数据的名称
     * @param type 本地数据的类型
     * @param time 最新数据的时间戳
     */
    public boolean dataIsNeedUpdate(String name, String type, Long time) {
        // Returns true only when a matching row exists and its stored time is older than time, in
        // which case time is written into that row.
        boolean flag = false;
        try {
            //查询数据
            SQLiteDatabase database = manager.openDatabase();
            String sql = "select * from " + LocalDBHelper.TABLE_LOCAL_LIST + " where " + LocalDBHelper.COLUMN_LOCAL_LIST_TYPE + "=? and " +
                    LocalDBHelper.COLUMN_LOCAL_LIST_NAME + "=?";
            Cursor cursor = database.rawQuery(sql, new String[]{type, name});
            int id = -1;
            if (cursor != null) {
                // Only the first matching row is examined, so if several rows share the same type
                // and name, the others are neither compared nor updated.
                cursor.moveToNext();
                // Index 0 is _id because every CREATE statement puts _id first.
                id = cursor.getInt(0);
                Long localTime = cursor.getLong(cursor.getColumnIndex(LocalDBHelper.COLUMN_LOCAL_LIST_TIME));
                // Example: stored 1000 and time 1000 leaves the row alone and returns false.
                // Stored 1000 and time 2000 sets the row to 2000 and returns true. A null time
                // throws on unboxing, and the catch turns that into false.
                if (localTime >= time) {
                    Log.i(TAG, "dataIsNeedUpdate: 本地数据已经是最新的");
                } else {
                    ContentValues values = new ContentValues();
                    values.put(LocalDBHelper.COLUMN_LOCAL_LIST_TIME, time);
                    // Updates by _id rather than by type and name, so only the row just read is
                    // changed.
                    database.update(LocalDBHelper.TABLE_LOCAL_LIST, values, "_id=?", new String[]{String.valueOf(id)});
                    Log.i(TAG, "dataIsNeedUpdate: 更新了本地数据");
                    flag = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            ResBundleHandler.logUtils.appendLog("dataIsNeedUpdate", e.getMessage());
        } finally {
            manager.closeDatabase();
        }
        return flag;
    }

    /**
     * 创建本地数据
     */
    public long createLocalData(String name, String type, Long time) {
        // Stays 0 on exception; otherwise holds the new row id, or -1 if the insert fails.
        long index = 0;
        try {
            SQLiteDatabase database = manager.openDatabase();
            ContentValues values = new ContentValues();
            values.put(LocalDBHelper.COLUMN_LOCAL_LIST_NAME, name);
            values.put(LocalDBHelper.COLUMN_LOCAL_LIST_TYPE, type);
            values.put(LocalDBHelper.COLUMN_LOCAL_LIST_TIME, time);
            // No check for an existing row with the same type and name is made here, so repeated
            // calls add duplicate rows; findLocalData is the lookup that can detect one.
            index = database.insert(LocalDBHelper.TABLE_LOCAL_LIST, null, values);
        } catch (Exception e) {
            ResBundleHandler.logUtils.appendLog("createLocalData", e.getMessage());
        } finally {
            manager.closeDatabase();
        }
        return index;
    }

    /**
     * Returns every download row as an object with keys version, download_time, bundle_time,
     * status and url, sorted by bundle_time descending so the newest bundle comes first.
     */
    public JSONArray getDownLoadList() {
        JSONArray jsonArray = new JSONArray();

        String sql = "select * from " + LocalDBHelper.TABLE_DOWNLOAD + " ORDER BY " + LocalDBHelper.COLUMN_DOWNLOAD_BUNDLE_TIME + " DESC";
        Log.i(TAG, "getDownLoadList: sql = " + sql);
        try {
            SQLiteDatabase database = manager.openDatabase();
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException skips only the current row; the loop continues with the next
                    // one.
                    try {
                        jsonObject.put("version", cursor.getString(cursor.getColumnIndex(LocalDBHelper.COLUMN_DOWNLOAD_VERSION)));
                        jsonObject.put("download_time", cursor.getLong(cursor.getColumnIndex(LocalDBHelper.COLUMN_DOWNLOAD_TIME)));
                        jsonObject.put("bundle_time", cursor.getLong(cursor.getColumnIndex(LocalDBHelper.COLUMN_DOWNLOAD_BUNDLE_TIME)));
                        // Read as a long, so the -1 written at insert comes out as -1.
                        jsonObject.put("status", cursor.getLong(cursor.getColumnIndex(LocalDBHelper.COLUMN_DOWNLOAD_STATUS)));
                        jsonObject.put("url", cursor.getString(cursor.getColumnIndex(LocalDBHelper.COLUMN_DOWNLOAD_URL)));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            ResBundleHandler.logUtils.appendLog("getDownLoadList", e.getMessage());
        } finally {
            manager.closeDatabase();
        }
        return jsonArray;
    }
}
