/*
 * Defines the on-device SQLite schema behind a single shared open helper. The table and column
 * name constants are reused to build the CREATE statements, so the queries in LocalDao and the
 * schema stay in step. getInstance hands out one helper per process. DB_VERSION goes to the
 * superclass constructor, and SQLiteOpenHelper calls onCreate the first time the file is opened.
 * It calls onUpgrade instead when an existing file carries a different version.
 */
package com.beldanix.sdk.service.bizpad.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalDBHelper extends SQLiteOpenHelper {

    /**
     * 数据库版本号
     */
    public static int DB_VERSION = 1;
    private static final String TAG = "LocalDBHelper";
    /**
     * 数据库名称
     */
    public static final String DB_NAME = "local.db";
    /**
     * Set by the first getInstance call and returned unchanged on every later call.
     */
    private static LocalDBHelper mInstance;

    /**
     * One row per downloaded bundle, written by LocalDao.insertDownload and listed by
     * getDownLoadList.
     */
    public static final String TABLE_DOWNLOAD = "t_download";

    public static final String COLUMN_DOWNLOAD_URL = "url";
    public static final String COLUMN_DOWNLOAD_STATUS = "status";
    public static final String COLUMN_DOWNLOAD_VERSION = "version";
    public static final String COLUMN_DOWNLOAD_BUNDLE_TIME = "bundle_time";
    public static final String COLUMN_DOWNLOAD_TIME = "download_time";


    public static final String TABLE_MAP = "t_map";

    public static final String COLUMN_MAP_TYPE = "type";
    public static final String COLUMN_MAP_PATH = "path";

    public static final String TABLE_LOCAL_LIST = "t_local_list";
    public static final String COLUMN_LOCAL_LIST_NAME = "name";
    public static final String COLUMN_LOCAL_LIST_TYPE = "type";
    public static final String COLUMN_LOCAL_LIST_TIME = "time";

    //资源处理日志
    public static final String TABLE_RES_HANDLE_HISTORY = "t_res_handle_history";
    public static final String COLUMN_RES_HANDLE_ACTION = "action";
    /**
     * This constant maps to the physical column named type, the same name t_map and t_local_list
     * use for their own type columns.
     */
    public static final String COLUMN_RES_HANDLE_RES_NAME = "type";
    public static final String COLUMN_RES_HANDLE_RES_ID = "res_id";
    public static final String COLUMN_RES_HANDLE_RES_BUNDLE_ID = "bundle_id";
    //创建表
    public static final String CREATE_TABLE_DOWNLOAD = "CREATE TABLE " + TABLE_DOWNLOAD + " (" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_DOWNLOAD_STATUS + " INTEGER," +
            COLUMN_DOWNLOAD_BUNDLE_TIME + " INTEGER," +
            COLUMN_DOWNLOAD_URL + " TEXT," +
            COLUMN_DOWNLOAD_VERSION + " TEXT," +
            COLUMN_DOWNLOAD_TIME + " INTEGER" +
            ")";
    /**
     * Each table puts an autoincrement _id first, so column index 0 is always _id;
     * LocalDao.dataIsNeedUpdate reads it by that index.
     */
    public static final String CREATE_TABLE_MAP = "CREATE TABLE " + TABLE_MAP + " (" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_MAP_TYPE + " TEXT," +
            COLUMN_MAP_PATH + " TEXT" +
            ")";
    public static final String CREATE_TABLE_LOCAL_LIST = "CREATE TABLE " + TABLE_LOCAL_LIST + " (" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_LOCAL_LIST_TYPE + " TEXT," +
            COLUMN_LOCAL_LIST_NAME + " TEXT," +
            COLUMN_LOCAL_LIST_TIME + " INTEGER" +
            ")";
    public static final String CREATE_RES_HANDLE_HISTORY = "CREATE TABLE " + TABLE_RES_HANDLE_HISTORY + " (" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_RES_HANDLE_RES_BUNDLE_ID + " INTEGER," +
            COLUMN_RES_HANDLE_ACTION + " TEXT," +
            COLUMN_RES_HANDLE_RES_NAME + " TEXT," +
            COLUMN_RES_HANDLE_RES_ID + " INTEGER" +
            ")";

    private LocalDBHelper(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds the helper on the first call only; the Context passed on later calls is ignored. The
     * outer null check avoids taking the class lock once an instance exists. The inner check under
     * the lock stops two threads that race on the first call from each creating a helper.
     */
    public static LocalDBHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocalDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new LocalDBHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 数据库第一次被创建时onCreate会被调用
     * 当数据库已经存在时，每次打开都会同时检测两次的版本号是否一致
     * 如果不一致会调用onUpgrade，升级数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves none
        // of the four tables behind.
        db.execSQL(CREATE_TABLE_DOWNLOAD);
        db.execSQL(CREATE_TABLE_MAP);
        db.execSQL(CREATE_TABLE_LOCAL_LIST);
        db.execSQL(CREATE_RES_HANDLE_HISTORY);
        Log.i(TAG, "onCreate: 首次创建数据库");
        Log.i(TAG, "CREATE_TABLE_DOWNLOAD: " + CREATE_TABLE_DOWNLOAD);
        Log.i(TAG, "CREATE_TABLE_MAP: " + CREATE_TABLE_MAP);
        Log.i(TAG, "CREATE_TABLE_LOCAL_LIST: " + CREATE_TABLE_LOCAL_LIST);
        Log.i(TAG, "CREATE_RES_HANDLE_HISTORY: " + CREATE_RES_HANDLE_HISTORY);
    }

    /**
     * A version change runs no statements, so existing tables keep their columns and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
