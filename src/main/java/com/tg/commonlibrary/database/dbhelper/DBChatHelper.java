/*
 * Wraps greenDAO access to the chat message table in static methods that fetch the DAO from
 * DBHelper.getDaoSession(context) on each call, so no state is kept between calls. Most methods
 * catch any exception, log or swallow it, and return null or do nothing, so callers must treat
 * null as either "no rows" or "query failed". Most reads are scoped to one account by MyUserId and
 * to a conversation kind by the Ope column, "friend", "group" or "customer". The paged queries
 * sort newest first by Time, and deleteByTargetId reuses them to find the rows it removes.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;
import android.util.Log;

import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.gen.DBChatMessageDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBChatHelper {

    private static final String TAG = "DBChatHelper";

    /**
     * Row limit for queries meant to fetch every match, such as unread group messages and the rows
     * removed by deleteByTargetId.
     */
    private static final int MAX_COUNT = 1000000;

    /**
     * 插入数据
     *
     * @param context context
     * @param chat    chat
     */
    public static void insertData(Context context, DBChatMessage chat) {
        // insert() returns the new row id; it stays 0 when the insert throws, so the info log
        // shows 0 on failure.
        long insert = 0;
        try {
            insert = DBHelper.getDaoSession(context).getDBChatMessageDao().insert(chat);
        } catch (Exception e) {
            Log.e(TAG, " insertData " + e.toString());
        }
        Log.i(TAG, "insertData  " + insert);
    }

    /**
     * 插入数据
     *
     * @param context context
     * @param chats     chat
     */
    public static void insertData(Context context, List<DBChatMessage> chats) {
        // A null or empty list returns without opening a transaction.
        if (chats == null || chats.size() <= 0) {
            return;
        }
        try {
            // insertInTx writes every message in one transaction, so a failure undoes the whole
            // batch and only the error is logged.
            DBHelper.getDaoSession(context).getDBChatMessageDao().insertInTx(chats);
        } catch (Exception e) {
            Log.e(TAG, " insertInTx " + e.toString());
        }
    }

    public static void insertOrReplaceInTx(Context context,List<DBChatMessage> chats){
        if (chats == null || chats.size() <= 0) {
            return;
        }
        try {
            // Rows whose key already exists are replaced instead of causing a conflict, all inside
            // one transaction.
            DBHelper.getDaoSession(context).getDBChatMessageDao().insertOrReplaceInTx(chats);
        } catch (Exception e) {
            Log.e(TAG, " insertOrReplaceInTx " + e.toString());
        }
    }

    /**
     * 保存数据
     *
     * @param context context
     * @param DBChatMessage      chat
     */
    public static void saveData(Context context, DBChatMessage DBChatMessage) {
        try {
            // save() updates the row when the entity already has a key and inserts it otherwise.
            DBHelper.getDaoSession(context).getDBChatMessageDao().save(DBChatMessage);
        } catch (Exception e) {
            Log.e(TAG, " saveData " + e.toString());
        }
    }

    /**
     * 删除数据
     *
     * @param context context
     * @param DBChatMessage      chat
     */
    public static void deleteData(Context context, DBChatMessage DBChatMessage) {
        try {
            DBHelper.getDaoSession(context).getDBChatMessageDao().delete(DBChatMessage);
        } catch (Exception e) {
            Log.e(TAG, " deleteData " + e.toString());
        }
    }

    /**
     * 删除列表 数据
     *
     * @param context context
     * @param dbChatMessageList      chat
     */
    public static void deleteList(Context context, List<DBChatMessage> dbChatMessageList) {
        // A null context also returns early here, unlike most other methods in this class.
        if (dbChatMessageList == null || context == null || dbChatMessageList.size() == 0) {
            return;
        }
        try {
            DBHelper.getDaoSession(context).getDBChatMessageDao().deleteInTx(dbChatMessageList);
        } catch (Exception e) {
            Log.e(TAG, " deleteList " + e.toString());
        }
    }

    /**
     * 列表删除
     *
     * @param context context
     * @param msgId   msgId
     */
    public static void deleteByMsgId(Context context, String msgId) {
        DBChatMessage queryMsg = null;
        try {
            // The message id is matched only among the logged-in user's rows; limit(1) keeps
            // unique() from throwing when several rows share that id.
            queryMsg = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder()
                    .where(DBChatMessageDao.Properties.Id.eq(msgId)).where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .limit(1).unique();
        } catch (Exception e) {
            Log.e(TAG, " deleteByMsgId " + e.toString());
        }
        // A failed or empty lookup leaves queryMsg null, so nothing is deleted.
        if (queryMsg != null) {
            DBChatHelper.deleteData(context, queryMsg);
        }
    }

    /*
    * 查询消息
    * */
    public static DBChatMessage queryByMsgId(Context context, String msgId) {
        // A null message id or context gives null without touching the database.
        if (msgId == null || context == null) {
            return null;
        }
        DBChatMessage queryMsg = null;
        try {
            QueryBuilder<DBChatMessage> limit = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder()
                    .where(DBChatMessageDao.Properties.Id.eq(msgId)).where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .limit(1);
            queryMsg= limit.limit(1).build().unique();

        } catch (Exception e) {
            Log.e(TAG, " queryByMsgId " + e.toString());
        }
        return queryMsg;
    }


    /**
     * 删除所有数据
     *
     * @param context context
     */
    public static void deleteAllData(Context context) {

        try {
            // Removes every stored message for all accounts, not only for the logged-in user.
            DBHelper.getDaoSession(context).getDBChatMessageDao().deleteAll();
        } catch (Exception e) {
            Log.e(TAG, " deleteAllData " + e.toString());
        }
    }

    /**
     * 更新数据
     *
     * @param context context
     * @param DBChatMessage      chat
     */
    public static void updateData(Context context, DBChatMessage DBChatMessage) {
        try {
            // update() writes the entity over the row that has the same key.
            DBHelper.getDaoSession(context).getDBChatMessageDao().update(DBChatMessage);
        } catch (Exception e) {
            Log.e(TAG, " updateData " + e.toString());
        }
    }

    /**
     * 查询所有数据
     *
     * @param context context
     */
    public static List<DBChatMessage> queryAll(Context context) {
        List<DBChatMessage> list = null;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // No account filter: returns the messages of every user stored on the device, or null
            // if the query throws.
            list = qb.build().list();
        } catch (Exception e) {
            Log.e(TAG, " queryAll " + e.toString());
        }
        return list;
    }

    public static List<DBChatMessage> queryFriendMsg(Context context, String myUserId, String targetId, int offset, int size) {
        List<DBChatMessage> list = null;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Conditions combine as (FromId = targetId OR ToId = targetId) AND MyUserId AND Ope =
            // "friend", so messages both sent to and received from that friend match. Results are
            // sorted newest first and paged: offset 20, size 20 returns the 21st to 40th newest.
            list = qb.whereOr(DBChatMessageDao.Properties.FromId.eq(targetId),DBChatMessageDao.Properties.ToId.eq(targetId))
                    .where(DBChatMessageDao.Properties.MyUserId.eq(myUserId)).
                            where(DBChatMessageDao.Properties.Ope.eq("friend")).offset(offset)
                    .limit(size).orderDesc(DBChatMessageDao.Properties.Time).build().list();
        } catch (Exception e) {
            Log.e(TAG, " queryFriendMsg " + e.toString());
        }
        return list;
    }

    public static List<DBChatMessage> queryGroupMsg(Context context, String myUserId, String targetId, int offset, int size) {
        List<DBChatMessage> list = null;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Group messages are addressed to the group, so only ToId is matched; FromId varies
            // with the sender.
            list = qb.where(DBChatMessageDao.Properties.ToId.eq(targetId)).
                            where(DBChatMessageDao.Properties.Ope.eq("group"))
                    .where(DBChatMessageDao.Properties.MyUserId.eq(myUserId)).offset(offset)
                    .limit(size).orderDesc(DBChatMessageDao.Properties.Time).build().list();
        } catch (Exception e) {
            Log.e(TAG, " queryGroupMsg " + e.toString());
        }
        return list;
    }

    /**
     * 获取群里未读的消息
     */
    public static List<DBChatMessage> queryGroupUnReadMessages(Context context, String groupId) {
        List<DBChatMessage> unReadMessageList;
        try {
            // Keeps group messages with Status "1" for the logged-in account, leaves out the ones
            // that account sent itself, and caps the result at MAX_COUNT rows.
            unReadMessageList = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder()
                    .where(DBChatMessageDao.Properties.ToId.eq(groupId))
                    .where(DBChatMessageDao.Properties.Ope.eq("group"))
                    .where(DBChatMessageDao.Properties.Status.eq("1"))
                    .where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .where(DBChatMessageDao.Properties.FromId.notEq(SessionHelper.getLoginUserId()))
                    .offset(0).limit(MAX_COUNT).build().list();
        } catch (Exception e) {
            Log.e(TAG, " queryGroupUnReadMessages " + e.toString());
            // Null here signals a failed query, while an empty list means nothing matched.
            return null;
        }
        return unReadMessageList;
    }

    public static List<DBChatMessage> queryCustomerMsg(Context context, String myUserId, String targetId, int offset, int size) {
        List<DBChatMessage> list = null;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Same shape as queryFriendMsg, but with Ope = "customer".
            list = qb.whereOr(DBChatMessageDao.Properties.FromId.eq(targetId),DBChatMessageDao.Properties.ToId.eq(targetId)).
                            where(DBChatMessageDao.Properties.Ope.eq("customer"))
                    .where(DBChatMessageDao.Properties.MyUserId.eq(myUserId)).offset(offset)
                    .limit(size).orderDesc(DBChatMessageDao.Properties.Time).build().list();
        } catch (Exception e) {
            Log.e(TAG, " queryCustomerMsg " + e.toString());
        }
        return list;
    }

    /**
     * Runs on a new two-thread pool that is shut down once the task is queued, so its threads end after the delete.
     * The method returns before the delete finishes. Only types 0 (friend) and 1 (group) delete
     * anything.
     */
    public static void deleteByTargetId(final Context context,final String myUserId,final String targetId,final int conversationType) {
        if (context == null) {
            return;
        }
        ExecutorService thread = Executors.newFixedThreadPool(2);
        thread.execute(new Runnable() {
            @Override
            public void run() {
                List<DBChatMessage> datas = null;
                // 0: 好友会话, 1: 群组会话
                if (conversationType == 0) {
                        // The paged queries run from offset 0 with MAX_COUNT as size, so the
                        // newest MAX_COUNT messages of the conversation are the ones deleted.
                        datas = DBChatHelper.queryFriendMsg(context.getApplicationContext(),myUserId,targetId,0,MAX_COUNT);
                } else if (conversationType == 1) {
                    datas = DBChatHelper.queryGroupMsg(context.getApplicationContext(),myUserId,targetId,0,MAX_COUNT);
                }
                // datas stays null for any other conversationType or when the query failed, so
                // nothing is deleted in those cases.
                if (datas != null) {
                    DBHelper.getDaoSession(context.getApplicationContext()).getDBChatMessageDao().deleteInTx(datas);
                }
            }
        });
        thread.shutdown();
    }

    /**
     * 查询 聊天信息列表
     *
     * @param context context
     */
    public static List<DBChatMessage> queryReadAfterList(Context context) {
        List<DBChatMessage> list;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Conditions combine as MyUserId AND (Ope friend OR group) AND Status "2" AND Body
            // containing "readAfterTime"; the LIKE pattern matches that text anywhere in the body.
            qb.where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .whereOr(DBChatMessageDao.Properties.Ope.eq("friend"), DBChatMessageDao.Properties.Ope.eq("group"))
                    .where(DBChatMessageDao.Properties.Body.like("%readAfterTime%"))
                    .where(DBChatMessageDao.Properties.Status.eq("2"))
                    .orderDesc(DBChatMessageDao.Properties.Time).limit(50);

            // At most the 50 newest matches are returned; null if the query throws.
            list = qb.build().list();
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * conversationType here is the Ope text, such as "friend" or "group", not the 0/1 code that
     * deleteByTargetId takes.
     */
    public static DBChatMessage queryLastMessage(final Context context, final String targetId, final String conversationType){
        DBChatMessage lastMessage = null;
        try {
            QueryBuilder<DBChatMessage> builder = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Sorting by Time descending with limit(1) yields the newest message exchanged with
            // the target; null when there is none or on error.
            lastMessage = builder.whereOr(DBChatMessageDao.Properties.FromId.eq(targetId),
                    DBChatMessageDao.Properties.ToId.eq(targetId))
                    .where(DBChatMessageDao.Properties.Ope.eq(conversationType)).
                            where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .orderDesc(DBChatMessageDao.Properties.Time).limit(1).build().unique();
        } catch (Exception e) {
            return null;
        }
        return lastMessage;
    }

    public static DBChatMessage queryFirstMessage(final Context context, final String targetId, final String conversationType){
        DBChatMessage firstMessage = null;
        try {
            QueryBuilder<DBChatMessage> builder = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Same filter as queryLastMessage but in ascending time order, so it yields the oldest
            // stored message; null when there is none or on error.
            firstMessage = builder.whereOr(DBChatMessageDao.Properties.FromId.eq(targetId),
                    DBChatMessageDao.Properties.ToId.eq(targetId))
                    .where(DBChatMessageDao.Properties.Ope.eq(conversationType)).
                            where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .orderAsc(DBChatMessageDao.Properties.Time).limit(1).build().unique();
        } catch (Exception e) {
            return null;
        }
        return firstMessage;
    }



    /**
     * 查询加好友的请求
     *
     * @param context context
     */
    public static List<DBChatMessage> queryFriendRequestList(Context context) {
        List<DBChatMessage> list;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Returns every add_friend message stored for the logged-in account, with no limit or
            // ordering; null on error.
            qb = qb
                    .where(DBChatMessageDao.Properties.Ope.eq("friend"))
                    .where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .where(DBChatMessageDao.Properties.Type.eq("add_friend"));
            list  = qb.build().list();
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    /**
     * 查询加群的请求
     *
     * @param context context
     */
    public static List<DBChatMessage> queryGroupRequestList(Context context) {
        List<DBChatMessage> list;
        try {
            QueryBuilder<DBChatMessage> qb = DBHelper.getDaoSession(context).getDBChatMessageDao().queryBuilder();
            // Returns every apply_group message stored for the logged-in account, with no limit or
            // ordering; null on error.
            qb = qb
                    .where(DBChatMessageDao.Properties.Ope.eq("group"))
                    .where(DBChatMessageDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .where(DBChatMessageDao.Properties.Type.eq("apply_group"));
            list  = qb.build().list();
        } catch (Exception e) {
            return null;
        }
        return list;
    }
}
