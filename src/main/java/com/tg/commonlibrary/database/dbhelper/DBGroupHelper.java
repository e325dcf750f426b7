/*
 * Static greenDAO wrappers for stored group info rows, each fetching the DAO through
 * DBHelper.getDaoSession(context). The write methods do not catch errors, so a failed insert or
 * update throws to the caller, while queryById swallows errors and returns null. queryById is
 * scoped to the logged-in account through SessionHelper.getLoginUserId(), so rows stored for other
 * accounts are ignored.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;

import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.database.gen.DBGroupInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBGroupHelper {

    /**
     * 保存
     *
     * @param context      context
     * @param groupInfo    chat
     */
    @SuppressWarnings("all")
    public static void saveData(Context context, DBGroupInfo groupInfo) {
        // save() updates when groupInfo has a key and inserts otherwise.
        DBHelper.getDaoSession(context).getDBGroupInfoDao().save(groupInfo);
    }

    /**
     * 保存
     *
     * @param context      context
     * @param groupInfo    chat
     */
    @SuppressWarnings("all")
    public static void insertData(Context context, DBGroupInfo groupInfo) {
        // Plain insert: a row whose key already exists makes it throw instead of being replaced.
        DBHelper.getDaoSession(context).getDBGroupInfoDao().insert(groupInfo);
    }

    /**
     * 更新数据
     *
     * @param context      context
     * @param groupInfo    chat
     */
    @SuppressWarnings("all")
    public static void updateData(Context context, DBGroupInfo groupInfo) {
        DBHelper.getDaoSession(context).getDBGroupInfoDao().update(groupInfo);
    }

    /**
     * 插入数据
     *
     * @param context   context
     * @param groupInfos    chat
     */
    @SuppressWarnings("all")
    public static void insertData(Context context, List<DBGroupInfo> groupInfos) {
        // A null or empty list returns early; otherwise all rows go in one transaction.
        if (groupInfos == null || groupInfos.size() <= 0) {
            return;
        }
        DBHelper.getDaoSession(context).getDBGroupInfoDao().insertInTx(groupInfos);
    }

    /**
     * 删除所有数据
     *
     * @param context context
     */
    public static void deleteAllData(Context context) {
        // Removes the group rows of every account.
        DBHelper.getDaoSession(context).getDBGroupInfoDao().deleteAll();
    }

    /**
     * 根据id搜索数据
     *
     * @param context context
     */
    public static DBGroupInfo queryById(Context context, String groupId) {
        DBGroupInfo unique = null;
        try {
            QueryBuilder<DBGroupInfo> qb = DBHelper.getDaoSession(context).getDBGroupInfoDao().queryBuilder();
            // Matches the group id and the logged-in account; limit(1) keeps unique() from
            // throwing on duplicate rows, and the result is null when nothing matches or the query
            // fails.
            unique = qb.where(DBGroupInfoDao.Properties.GroupId.eq(groupId)).where(DBGroupInfoDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId())).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unique;
    }
}
