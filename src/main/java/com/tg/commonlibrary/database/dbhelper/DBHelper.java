/*
 * Keeps one process-wide greenDAO setup for the database named "SQLite": a lazily created static
 * DaoMaster and DaoSession, plus a singleton that holds its own writable handle and a cached user
 * DAO. The constructor opens that handle and then fills the static master and session, so
 * getDBuserDao and deleteDBUserData can rely on the session. The static getters also work without
 * any instance, which is how DBUserHelper reaches the DAOs.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tg.commonlibrary.database.gen.DBUserDao;
import com.tg.commonlibrary.database.gen.DaoMaster;
import com.tg.commonlibrary.database.gen.DaoSession;

/**
 * @desc : 数据库工具类
 */
public class DBHelper {
    private static final String TAG = "DaoManager";
    private static final String DATA_BASE_NAME = "SQLite";
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DBHelper sDBHelper;
    private final SQLiteDatabase mDbWrite;
    private DBUserDao mDBuserDao;
    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;

    /**
     * 初始化
     */
    private DBHelper(Context context) {
        DaoHelper daoHelper = new DaoHelper(context, DATA_BASE_NAME);
        // This handle comes from its own DaoHelper, separate from the one behind DaoMaster, and
        // release closes only this one.
        mDbWrite = daoHelper.getWritableDatabase();
        getDaoMaster(context);
        getDaoSession(context);
    }


    /**
     * 获取单例
     */
    public static DBHelper getInstance(Context context) {
        if (sDBHelper == null) {
            synchronized (DBHelper.class) {
                if (sDBHelper == null) {
                    sDBHelper = new DBHelper(context);
                }
            }
        }
        return sDBHelper;
    }

    /**
     * 获取DaoMaster
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (mDaoMaster == null) {
            synchronized (DaoMaster.class) {
                if (mDaoMaster == null) {
                    DaoHelper devOpenHelper = new DaoHelper(context, DATA_BASE_NAME);
                    // Opening the writable database is what runs DaoHelper's onUpgrade or
                    // onDowngrade when the schema version has changed.
                    mDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
                }
            }
        }
        return mDaoMaster;
    }


    /**
     * 获取DaoSession
     */
    public static DaoSession getDaoSession(Context context) {
        if (mDaoSession == null) {
            synchronized (DaoMaster.class) {
                // The session is built from the shared DaoMaster, so every DAO it hands out uses
                // the master's connection.
                mDaoSession = getDaoMaster(context).newSession();
            }
        }
        return mDaoSession;
    }


    /**
     * 释放DB
     */
    public static void release() {
        if (sDBHelper != null) {
            if (sDBHelper.mDbWrite != null) {
                sDBHelper.mDbWrite.close();
            }
            // Only the singleton is cleared; the static DaoMaster and DaoSession stay set, and the
            // next getInstance reuses them.
            sDBHelper = null;
        }
    }


    /**
     * 获取DBuserDao
     */
    public DBUserDao getDBuserDao() {
        if (mDBuserDao == null) {
            // mDaoSession is set here because the constructor calls getDaoSession before any
            // instance can be returned.
            mDBuserDao = mDaoSession.getDBUserDao();
        }
        return mDBuserDao;
    }

    /**
     * 删除所有用户数据
     */
    public void deleteDBUserData(Context context) {
        DBUserDao dbUserDao = getDBuserDao();
        // Removes every DBUser row, whichever logged-in account it was saved under.
        dbUserDao.deleteAll();
    }


}
