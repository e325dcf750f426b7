/*
 * Schema-change hooks for the greenDAO open helper. An upgrade copies every table into a temporary
 * table, drops and recreates the schema, then copies the rows back. A downgrade drops and
 * recreates the tables without keeping data.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tg.commonlibrary.database.gen.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

/**
 * 升级数据库
 */
public class DaoHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "===DaoHelper=== ";

    public DaoHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade:  DB版本： " + oldVersion + "   " + newVersion);
        //先建临时表

        for (Class<? extends AbstractDao<?, ?>> clazz : GreenDaoUtil.getInstance().getAllDaoClass()) {
            // The temporary copies must exist before dropAllTables runs, or the rows would be
            // lost. A table absent from the old schema only logs an error here and is then skipped
            // by restoreData.
            GreenDaoUtil.getInstance().creatTempTable(db, clazz);
        }
        //删除所有旧表
        DaoMaster.dropAllTables(db, true);
        //创建所有新表
        DaoMaster.createAllTables(db, false);
        //恢复新版本上所有数据
        for (Class<? extends AbstractDao<?, ?>> clazz : GreenDaoUtil.getInstance().getAllDaoClass()) {
            GreenDaoUtil.getInstance().restoreData(db, clazz);
        }


    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onDowngrade:  " + db + "  " + oldVersion + "   " + newVersion);
        if (oldVersion != newVersion) {
            // wrap adapts the raw SQLiteDatabase to greenDAO's Database type for the DaoMaster
            // helpers.
            DaoMaster.dropAllTables(wrap(db), true);
            DaoMaster.createAllTables(wrap(db), false);
        }
    }

}
