/*
 * Performs a greenDAO schema migration for DaoHelper.onUpgrade in two halves. creatTempTable
 * snapshots a table into a temporary copy before the schema is dropped. After the new tables
 * exist, restoreData adds any missing columns to that copy, inserts its rows into the new table
 * and drops the copy. Table names and properties come from a DaoConfig built from each DAO class.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.tg.commonlibrary.database.gen.DBChatMessageDao;
import com.tg.commonlibrary.database.gen.DBConversationListDao;
import com.tg.commonlibrary.database.gen.DBGroupInfoDao;
import com.tg.commonlibrary.database.gen.DBGroupMemberDao;
import com.tg.commonlibrary.database.gen.DBUserDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 升级greendao数据库
 */
public class GreenDaoUtil {

    /**
     * The holder class is initialised on the first getInstance call, giving lazy, thread-safe
     * creation without locking.
     */
    private static class SingleHolder {
        private static final GreenDaoUtil INSTANCE = new GreenDaoUtil();
    }

    public static GreenDaoUtil getInstance() {
        return SingleHolder.INSTANCE;
    }

    private GreenDaoUtil() {
    }

    /**
     * 获取所有表
     */
    public List<Class<? extends AbstractDao<?, ?>>> getAllDaoClass() {

        // The DAO classes the upgrade snapshots and restores, one table at a time, in this order.
        List<Class<? extends AbstractDao<?, ?>>> daos = new ArrayList<>();
        daos.add(DBChatMessageDao.class);
        daos.add(DBConversationListDao.class);
        daos.add(DBGroupInfoDao.class);
        daos.add(DBUserDao.class);
        daos.add(DBGroupMemberDao.class);

        return daos;
    }

    /**
     * 获取所有表 根据旧版本来表
     */
    public List<Class<? extends AbstractDao<?, ?>>> getAllDaoClass(int version) {
        //get all DAO classes
        List<Class<? extends AbstractDao<?, ?>>> daos = new ArrayList<>();
        //---- 旧版本表 -----
        daos.add(DBChatMessageDao.class);
        daos.add(DBConversationListDao.class);
        daos.add(DBGroupInfoDao.class);
        daos.add(DBUserDao.class);

        //----V2新增表 -----
        if (version >= 2) {
            // Versions below 2 get only the first four DAO classes; from 2 upward the group-member
            // DAO is added as well.
            daos.add(DBGroupMemberDao.class);
        }
        return daos;

    }

    /**
     * 根据 类 生成 临时表
     *
     * @param db  数据库
     * @param Dao 类
     */
    public void creatTempTable(Database db, Class<? extends AbstractDao<?, ?>> Dao) {
        try {
            // DaoConfig reads the table name and properties from the DAO class; for a table T the
            // copy is named T_TEMP.
            DaoConfig daoConfig = new DaoConfig(db, Dao);
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            StringBuilder dropTableStringBuilder = new StringBuilder();
            dropTableStringBuilder.append("DROP TABLE IF EXISTS ").append(tempTableName).append(";");
            // Dropping any existing T_TEMP first lets the CREATE below succeed.
            db.execSQL(dropTableStringBuilder.toString());
            StringBuilder insertTableStringBuilder = new StringBuilder();
            // CREATE TEMPORARY TABLE ... AS SELECT copies every column and row into the temp
            // schema, which keeps the data after the main table is dropped.
            insertTableStringBuilder.append("CREATE TEMPORARY TABLE ").append(tempTableName);
            insertTableStringBuilder.append(" AS SELECT * FROM ").append(tableName).append(";");
            db.execSQL(insertTableStringBuilder.toString());
        } catch (Exception e) {
            // Errors, such as T not existing in the old schema, are only logged, so the upgrade
            // goes on to the next table.
            Log.e("GreenDaoUtil", "====creatTempTable " + e.getMessage());
        }
    }

    /**
     * 根据 类 恢复 临时表
     *
     * @param db  数据库
     * @param Dao 类
     */
    public void restoreData(Database db, Class<? extends AbstractDao<?, ?>> Dao) {
        try {
            DaoConfig daoConfig = new DaoConfig(db, Dao);
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            // 获取旧表 所有列名集合
            List<String> oldTableColumnNameList = getColumnNames(db, tempTableName);
            if (oldTableColumnNameList.isEmpty()) {
                // No temp table: the table is new in this version, so there is nothing to restore.
                return;
            }

            // Collects the new entity's column names in property order; they become the column
            // list for the copy-back.
            List<String> tempTableColumnNameList = new ArrayList<>();
            //---比较新版本没新增的字段，加入到旧表--
            Property[] properties = daoConfig.properties;
            for (Property property : properties) {
                // A property with no old column is added to the copy with a type-based default so
                // that the SELECT below can name it; for example, a new int property becomes
                // INTEGER DEFAULT 0, and copied rows read 0 rather than NULL.
                if (!oldTableColumnNameList.contains(property.columnName)) {
                    //拼接语句，添加字段
                    StringBuilder alterTableStringBuilder = new StringBuilder();
                    alterTableStringBuilder.append("ALTER TABLE ").append(tempTableName);
                    alterTableStringBuilder.append(" ADD COLUMN ").append(property.columnName);

                    //根据属性定义类型
                    if (property.type == byte.class || property.type == Byte.class) {
                        alterTableStringBuilder.append(" INTEGER DEFAULT 0");
                    } else if (property.type == short.class || property.type == Short.class) {
                        alterTableStringBuilder.append(" INTEGER DEFAULT 0");
                    } else if (property.type == int.class || property.type == Integer
                            .class) {
                        alterTableStringBuilder.append(" INTEGER DEFAULT 0");
                    } else if (property.type == long.class || property.type == Long
                            .class) {
                        alterTableStringBuilder.append(" Long DEFAULT 0");
                    } else if (property.type == float.class || property.type == Float
                            .class) {
                        alterTableStringBuilder.append(" REAL DEFAULT 0");
                    } else if (property.type == double.class || property.type == Double.class) {
                        alterTableStringBuilder.append(" REAL DEFAULT 0");
                    } else if (property.type == boolean.class || property.type == Boolean.class) {
                        alterTableStringBuilder.append(" INTEGER DEFAULT 0");
                    } else if (property.type == byte[].class || property.type == Byte[].class) {
                        // BLOB and Date columns get no default, so rows copied from the old table
                        // hold NULL there.
                        alterTableStringBuilder.append(" BLOB");
                    } else if (property.type == Date.class) {
                        alterTableStringBuilder.append(" INTEGER");
                    } else {
                        alterTableStringBuilder.append(" TEXT");
                    }
                    //执行语句
                    db.execSQL(alterTableStringBuilder.toString());
                }
                // Old columns that the entity no longer has never enter this list, so their data
                // stays in the copy and is dropped with it.
                tempTableColumnNameList.add(property.columnName);
            }

            if (tempTableColumnNameList.size() > 0) {
                // 拼接 新老 所有字段 列名,
                String columnSQL = TextUtils.join(",", tempTableColumnNameList);
                //迁移数据
                StringBuilder insertTableStringBuilder = new StringBuilder();
                // Builds INSERT INTO T (c1,c2) SELECT c1,c2 FROM T_TEMP with the same column list
                // on both sides, so values are matched by name rather than by position.
                insertTableStringBuilder.append("INSERT INTO ").append(daoConfig.tablename).append(" (");
                insertTableStringBuilder.append(columnSQL);
                insertTableStringBuilder.append(") SELECT ");
                insertTableStringBuilder.append(columnSQL);
                insertTableStringBuilder.append(" FROM ").append(tempTableName);
                insertTableStringBuilder.append(";");
                db.execSQL(insertTableStringBuilder.toString());
            }
            //删除临时表
            StringBuilder dropTableStringBuilder = new StringBuilder();
            dropTableStringBuilder.append("DROP TABLE ").append(tempTableName);
            db.execSQL(dropTableStringBuilder.toString());
        } catch (Exception e) {
            Log.e("GreenDaoUtil", "====restoreData " + e.getMessage());
            // Unlike creatTempTable, a failure here is rethrown, so it propagates out of onUpgrade
            // instead of being skipped.
            throw new RuntimeException(e);
        }
    }


    /**
     * 获取所有列名
     */
    public List<String> getColumnNames(Database db, String tableName) {
        List<String> columnNames = null;
        Cursor cursor = null;
        try {
            // limit 0 returns no rows, only the result header, which is enough to read the column
            // names.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " limit 0", null);
            if (cursor != null && cursor.getColumnCount() > 0) {
                columnNames = Arrays.asList(cursor.getColumnNames());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Never returns null: a failed query or a table without columns gives an empty list,
            // which restoreData treats as having no snapshot.
            if (columnNames == null) {
                columnNames = new ArrayList<>();
            }
        }

        return columnNames;
    }

}
