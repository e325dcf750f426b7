/*
 * Static helpers that read and write DBUser rows through the DAO from DBHelper.getDaoSession,
 * holding no state of their own. Most lookups limit rows to the logged-in account by matching
 * MyUserId against SessionHelper.getLoginUserId(), so one table holds users for several accounts;
 * queryAll, queryForIdList and the delete methods apply no such filter. insertAndUpdateData is the
 * upsert entry point: it finds an existing row by id or externalId and then chooses update or
 * insert.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;
import android.util.Log;

import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.database.gen.DBUserDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 本地数据库-用户
 */

public class DBUserHelper {


    /**
     * Upsert that keeps locally held fields: when a row exists, its _ID, extra, chatBg and
     * isSilent are copied into the incoming object before the update, so incoming data cannot
     * overwrite them. It returns silently on null arguments.
     */
    public static void insertAndUpdateData(Context mContext, DBUser dbUser) {
        if (dbUser == null || mContext == null)
            return;
        // dbUser.id is matched against both externalId and id of the current account's rows, so an
        // incoming user keyed either way finds the same row.
        DBUser user = queryUserIdOrExternalId(mContext.getApplicationContext(), dbUser.id);
        if (user != null) {
            // Copying _ID makes the update hit the existing row, since greenDAO updates by the
            // entity's key.
            dbUser.set_ID(user.get_ID());
            dbUser.setExtra(user.getExtra());
            dbUser.setChatBg(user.getChatBg());
            dbUser.setIsSilent(user.getIsSilent());
            updateData(mContext, dbUser);
        } else {
            insertData(mContext, dbUser);
        }
    }

    /**
     * 插入
     */
    public static void insertData(Context mContext, DBUser dbUser) {
        if (dbUser == null || mContext == null)
            return;

        try {
            // Any exception is printed and swallowed, so callers cannot tell whether the insert
            // happened.
            DBHelper.getDaoSession(mContext.getApplicationContext()).getDBUserDao().insert(dbUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存
     */
    public static void saveData(Context mContext, DBUser dbUser) {
        if (dbUser == null || mContext == null)
            return;

        try {
            // greenDAO's save updates when the entity already has a key and inserts otherwise;
            // exceptions are swallowed as in insertData.
            DBHelper.getDaoSession(mContext.getApplicationContext()).getDBUserDao().save(dbUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public static void deleteData(Context mContext, DBUser DBuser) {
        if (mContext != null && DBuser != null) {
            // Deletes by the entity's key, so the object must carry the key of a stored row, such
            // as one returned by the queries below.
            DBHelper.getDaoSession(mContext).getDBUserDao().delete(DBuser);
        } else {
            Log.i("DBUserOpen", "deleteData==null");
        }

    }

    /**
     * 删除
     */
    public static void deleteByKeyData(Context mContext, long id) {
        // Deletes by the DAO's long key rather than by the string id that the queries use.
        DBHelper.getDaoSession(mContext).getDBUserDao().deleteByKey(id);
    }

    /**
     * 全部删除
     */
    public static void deleteAllData(Context mContext) {
        // Clears the whole table, including the rows of every account.
        DBHelper.getDaoSession(mContext).getDBUserDao().deleteAll();
    }

    /**
     * 更新
     */
    public static void updateData(Context mContext, DBUser DBuser) {
        if (mContext != null && DBuser != null) {
            DBHelper.getDaoSession(mContext).getDBUserDao().update(DBuser);
        }
    }

    /**
     * 查询全部
     */
    public static List<DBUser> queryAll(Context mContext) {
        QueryBuilder<DBUser> builder = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder();
        // No MyUserId filter, so the list includes rows saved under every account.
        return builder.build().list();
    }

    /**
     * 根据id查询列表
     */
    public static List<DBUser> queryForIdList(Context mContext, String id) {
        QueryBuilder<DBUser> builder = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder();
        // Filters on id only, so rows with that id from several accounts can all come back.
        return builder.where(DBUserDao.Properties.Id
                .eq(id)).list();
    }

    /**
     * 查询
     */
    private static DBUser queryForId(Context mContext, String id) {
        DBUser user = null;
        try {
            // Scoped to the current account; limit(1) keeps unique() to at most one row, and any
            // exception yields null.
            user = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder().where(DBUserDao.Properties.Id
                    .eq(id)).where(DBUserDao.Properties.MyUserId
                    .eq(SessionHelper.getLoginUserId())).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 查询
     */
    private static DBUser queryForIdAndExternalId(Context mContext, String id) {
        // The combined id-or-externalId lookup runs first; the externalId-only query is tried only
        // when that returns null.
        DBUser user = queryUserIdOrExternalId(mContext, id);
        if (user == null) {
            user = queryForExternalId(mContext, id);
        }
        return user;
    }


    /**
     * 查询
     */
    private static DBUser queryForExternalId(Context mContext, String id) {
        DBUser user = null;
        try {
            user = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder().where(DBUserDao.Properties.ExternalId
                    .eq(id)).where(DBUserDao.Properties.MyUserId
                    .eq(SessionHelper.getLoginUserId())).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 查询源头用户为客服
     */
    public static DBUser queryCustomer(Context mContext) {

        // No try/catch, so query errors reach the caller; returns null when the current account
        // has no row whose relation equals AppConfig.CUSTOMER_RELATION.
        DBUser user = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder().where(DBUserDao.Properties.Relation
                .eq(AppConfig.CUSTOMER_RELATION)).where(DBUserDao.Properties.MyUserId
                .eq(SessionHelper.getLoginUserId())).limit(1).unique();
        return user;
    }

    /**
     * 查询好友列表
     */
    public static List<DBUser> queryFriendList(Context mContext) {
        QueryBuilder<DBUser> builder = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder();

        // greenDAO ANDs the separate conditions, so this selects blacklist "0" or "2", and
        // relation "1", and the current account; the codes are compared as strings.
        return builder.whereOr(DBUserDao.Properties.Blacklist
                .eq("0"), DBUserDao.Properties.Blacklist
                .eq("2")).where(DBUserDao.Properties.Relation
                .eq("1")).where(DBUserDao.Properties.MyUserId
                .eq(SessionHelper.getLoginUserId())).list();
    }


    /**
     * 通过externalId或者userId查询
     */
    public static DBUser queryUserIdOrExternalId(Context mContext, String id) {
        DBUser user = null;
        try {
            // limit(1) keeps unique() from failing when one row matches by externalId and another
            // by id, so the first row returned wins; any exception gives null.
            user = DBHelper.getDaoSession(mContext).getDBUserDao().queryBuilder().whereOr(DBUserDao.Properties.ExternalId.
                            eq(id),
                    DBUserDao.Properties.Id.eq(id)).where(DBUserDao.Properties.MyUserId
                    .eq(SessionHelper.getLoginUserId())).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
