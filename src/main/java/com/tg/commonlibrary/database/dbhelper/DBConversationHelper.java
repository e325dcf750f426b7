/*
 * Wraps greenDAO access to the conversation list table in static methods that fetch the DAO from
 * DBHelper.getDaoSession(context) on each call. Only saveData, queryByMyUserId and queryByTargetId
 * catch exceptions; the other writes and queryAll let database errors reach the caller.
 * queryByTargetId scopes its lookup to the logged-in account from SessionHelper, and
 * deleteByTargetId relies on it to find the single row to remove.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;

import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBConversationList;
import com.tg.commonlibrary.database.gen.DBConversationListDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBConversationHelper {

    /**
     * 保存数据
     *
     * @param context      context
     * @param conversation conversation
     */
    public static void saveData(Context context, DBConversationList conversation) {
        try {
            // save() inserts when the entity has no key and updates otherwise; errors are only
            // printed.
            DBHelper.getDaoSession(context).getDBConversationListDao().save(conversation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     *
     * @param context context
     * @param chat    chat
     */
    public static void deleteData(Context context, DBConversationList chat) {
        DBHelper.getDaoSession(context).getDBConversationListDao().delete(chat);
    }

    /**
     * 删除数据
     *
     * @param context context
     * @param id      id
     */
    public static void deleteByKeyData(Context context, long id) {
        // Deletes by primary key alone, with no account check.
        DBHelper.getDaoSession(context).getDBConversationListDao().deleteByKey(id);
    }

    /**
     * 删除数据
     *
     * @param context  context
     * @param targetId targetId
     */
    public static void deleteByTargetId(Context context, String targetId) {

        // Only the logged-in user's row for this target is looked up, so another account's row
        // with the same targetId stays; a null result means there is nothing to delete.
        DBConversationList conversation = queryByTargetId(context, targetId);
        if (conversation != null) {
            DBHelper.getDaoSession(context).getDBConversationListDao().delete(conversation);
        }
    }

    /**
     * 删除所有数据
     *
     * @param context context
     */
    public static void deleteAllData(Context context) {
        // Clears the conversations of every account on the device.
        DBHelper.getDaoSession(context).getDBConversationListDao().deleteAll();
    }

    /**
     * 更新数据
     *
     * @param context context
     * @param chat    chat
     */
    public static void updateData(Context context, DBConversationList chat) {
        DBHelper.getDaoSession(context).getDBConversationListDao().update(chat);
    }

    public static List<DBConversationList> queryAll(Context context) {
        QueryBuilder<DBConversationList> qb = DBHelper.getDaoSession(context).getDBConversationListDao().queryBuilder();
        // Returns the rows of all accounts, unfiltered.
        return qb.build().list();
    }

    /**
     * 根据我的用户id查询
     *
     * @param context  context
     * @param myUserId myUserId
     */
    public static List<DBConversationList> queryByMyUserId(Context context, String myUserId) {

        try {
            QueryBuilder<DBConversationList> qb = DBHelper.getDaoSession(context).getDBConversationListDao().queryBuilder();
            // Null on error; an empty list when the account has no conversations.
            return qb.where(DBConversationListDao.Properties.MyUserId.eq(myUserId)).build().list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据目标id查询
     *
     * @param context  context
     * @param targetId targetId
     */
    public static DBConversationList queryByTargetId(Context context, String targetId) {

        DBConversationList dbConversationList = null;
        try {
            QueryBuilder<DBConversationList> qb = DBHelper.getDaoSession(context).getDBConversationListDao().queryBuilder();
            // limit(1) makes unique() return the first match instead of throwing when duplicates
            // exist for the same target; the result is null when nothing matches.
            dbConversationList = qb.where(DBConversationListDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .where(DBConversationListDao.Properties.TargetId.eq(targetId)).limit(1).build().unique();
            return dbConversationList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
