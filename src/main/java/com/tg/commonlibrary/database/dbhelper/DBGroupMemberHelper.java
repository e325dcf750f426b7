/*
 * Stores group member rows through greenDAO, scoped per logged-in account. The main write path is
 * insertOrReplaceInTx, which splits large lists into batches of 500 and hands each batch to
 * insertOrReplaceBatch. That method queues an asynchronous transaction which, for each member,
 * looks up an existing row by group, user and account with queryById and reuses its id, so save()
 * updates that row instead of adding a duplicate. The other write methods ignore null arguments
 * and otherwise pass straight to the DAO without catching errors.
 */
package com.tg.commonlibrary.database.dbhelper;

import android.content.Context;

import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.gen.DBGroupMemberDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBGroupMemberHelper {

    /**
     * 保存数据
     *
     * @param context     context
     * @param groupMember chat
     */
    @SuppressWarnings("all")
    public static void saveData(Context context, DBGroupMember groupMember) {
        if (context == null || groupMember == null) {
            return;
        }
        DBHelper.getDaoSession(context).getDBGroupMemberDao().save(groupMember);
    }

    /**
     * 保存数据
     *
     * @param context     context
     * @param groupMember chat
     */
    @SuppressWarnings("all")
    public static void insertData(Context context, DBGroupMember groupMember) {
        if (context == null || groupMember == null) {
            return;
        }
        DBHelper.getDaoSession(context).getDBGroupMemberDao().insert(groupMember);
    }

    /**
     * 更新数据
     *
     * @param context     context
     * @param groupMember member
     */
    @SuppressWarnings("all")
    public static void updateData(Context context, DBGroupMember groupMember) {
        if (context == null || groupMember == null) {
            return;
        }
        DBHelper.getDaoSession(context).getDBGroupMemberDao().update(groupMember);
    }


    /**
     * 插入数据
     * @param context   context
     * @param members    chat
     */
    @SuppressWarnings("all")
    public static void insertOrReplaceInTx(final Context context, List<DBGroupMember> members) {
        // Lists over 500 are split: the first 500 are queued, the calling thread sleeps 5 seconds,
        // then the rest goes through this method again. For 1,200 members that is 500, a 5 s
        // pause, 500, another pause, then 200, blocking about 10 s. members must be non-null,
        // since size() is read first.
        if (members.size() > 500) {
            final List<DBGroupMember> listPart1 = new ArrayList<>();
            // subList is a view of members; copying it keeps the queued batch independent of later
            // changes to members.
            listPart1.addAll(members.subList(0, 500));
            insertOrReplaceBatch(context, listPart1);

            try {
                // If this sleep is interrupted, the empty catch swallows it and the members after
                // the first 500 are not written.
                Thread.sleep(5000);
                List<DBGroupMember> listPart2 = new ArrayList<>();
                listPart2.addAll(members.subList(500, members.size()));
                insertOrReplaceInTx(context, listPart2);
            } catch (InterruptedException localInterruptedException) {

            }
        } else if (members.size() > 0) {
            // A list of 1 to 500 members goes in one batch; an empty list writes nothing.
            insertOrReplaceBatch(context, members);
        }
    }

    private static void insertOrReplaceBatch(final Context context, final List<DBGroupMember> members) {

        // A null or empty list, or a null context, returns without starting a session.
        if (members == null || members.size() <= 0 || context == null) {
            return;
        }
        try {
            final DBGroupMemberDao memberDao = DBHelper.getDaoSession(context).getDBGroupMemberDao();
            // The async session runs its work on greenDAO's background executor, so this method
            // returns before the rows are written, and the catch below only sees errors raised
            // while queuing.
            AsyncSession asyncSession = memberDao.getSession().startAsyncSession();
            asyncSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    DBGroupMember groupMember;
                    for (int i = 0; i <members.size(); i++) {
                        groupMember = members.get(i);
                        // Finds this member's existing row for the logged-in account; copying its
                        // id makes save() update that row instead of inserting a second one.
                        DBGroupMember curMember = DBGroupMemberHelper.queryById(context, groupMember.groupId, groupMember.getUserId());
                       if (curMember != null) {
                            groupMember.setId(curMember.getId());
                        }
                        memberDao.save(groupMember);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    private static void insertOrReplaceInTx1(Context context, List<DBGroupMember> members) {
        if (context == null || members == null) {
            return;
        }
        DBHelper.getDaoSession(context).getDBGroupMemberDao().insertOrReplaceInTx(members);
    }

    /**
     * 删除所有数据
     *
     * @param context context
     */
    public static void deleteAllData(Context context) {
        if (context == null) {
            return;
        }
        DBHelper.getDaoSession(context).getDBGroupMemberDao().deleteAll();
    }

    /**
     * 根据id搜索数据
     *
     * @param context context
     */
    public static DBGroupMember queryById(Context context, String groupId, String userId) {
        // Any null argument gives null without running a query.
        if (context == null || groupId == null || userId == null) {
            return null;
        }
        DBGroupMember unique = null;
        try {
            QueryBuilder<DBGroupMember> qb = DBHelper.getDaoSession(context).getDBGroupMemberDao().queryBuilder();
            // Matches group, user and logged-in account; limit(1) keeps unique() from throwing on
            // duplicates, and the result is null when nothing matches or the query fails.
            unique = qb.where(DBGroupMemberDao.Properties.GroupId.eq(groupId)).where(DBGroupMemberDao.Properties.UserId.eq(userId))
                    .where(DBGroupMemberDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId()))
                    .limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unique;
    }

    /**
     * 根据id搜索数据
     *
     * @param context context
     */
    public static List<DBGroupMember> queryByGroupId(Context context, String groupId) {
        if (context == null || groupId == null) {
            return null;
        }
        List<DBGroupMember> list = null;
        try {
            QueryBuilder<DBGroupMember> qb = DBHelper.getDaoSession(context).getDBGroupMemberDao().queryBuilder();
            // Returns all members of the group stored for the logged-in account; null on null
            // input or on error.
            list = qb.where(DBGroupMemberDao.Properties.GroupId.eq(groupId))
                    .where(DBGroupMemberDao.Properties.MyUserId.eq(SessionHelper.getLoginUserId())).build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void deleteInTx(Context context, List<DBGroupMember> members) {
        if (context == null || members == null) {
            return;
        }
        // Deletes the given rows in one transaction; null arguments are ignored.
        DBHelper.getDaoSession(context).getDBGroupMemberDao().deleteInTx(members);
    }

    public interface CallBack {
        void back(DBGroupMember object);
    }
}
