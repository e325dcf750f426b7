/*
 * Exercises the chat, conversation, user and group-member helpers on a Robolectric database, owned
 * by user ME. setUp empties all four tables and clears the DAO session, and tests clear it again
 * after writes, so reads come from stored rows rather than from entities the session still holds.
 * The group-member writes are not finished when the call returns, so those reads are polled until
 * the expected rows appear.
 */
package com.tg.commonlibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBConversationHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.dbhelper.DBHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBConversationList;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The DB helpers as the app calls them, on the greenDAO database "SQLite" of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class DBHelpersTest {
    /**
     * Stored as the logged-in user id, and written as the owning user on every row the tests
     * create.
     */
    private static final String ME = "1001";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserPreferences.init(context);
        UserPreferences.setUserId(ME);
        DBChatHelper.deleteAllData(context);
        DBConversationHelper.deleteAllData(context);
        DBUserHelper.deleteAllData(context);
        DBGroupMemberHelper.deleteAllData(context);
        // Drops entities cached by the session, so nothing from an earlier test is handed back.
        DBHelper.getDaoSession(context).clear();
    }

    /**
     * Every message is owned by ME with status "1", and its body embeds the id so rows can be told
     * apart.
     */
    private static DBChatMessage message(String id, String from, String to, String ope, String time) {
        return new DBChatMessage(null, id, time, ME, from, to, ope, "text", "{\"text\":\"hi " + id + "\"}", 0, "1", null);
    }

    @Test
    public void chatMessageSavedReadBackAndStatusUpdatedById() {
        DBChatHelper.insertData(context, message("m1", ME, "2002", "friend", "100"));
        DBChatHelper.insertData(context, message("m2", "2002", ME, "friend", "200"));
        DBChatHelper.insertData(context, message("m3", ME, "3003", "friend", "300"));
        DBChatHelper.insertData(context, message("g1", "2002", "g9", "group", "400"));

        // Only m1 and m2 are between ME and 2002 (m3 has another peer, g1 is a group message), and
        // they come back newest first: m2 at time 200, then m1 at 100.
        List<DBChatMessage> chat = DBChatHelper.queryFriendMsg(context, ME, "2002", 0, 20);
        assertEquals(2, chat.size());
        assertEquals("m2", chat.get(0).getId());
        assertEquals("m1", chat.get(1).getId());
        assertEquals("{\"text\":\"hi m1\"}", chat.get(1).getBody());
        assertEquals(1, DBChatHelper.queryGroupMsg(context, ME, "g9", 0, 20).size());

        DBChatMessage stored = DBChatHelper.queryByMsgId(context, "m1");
        stored.setStatus("2");
        DBChatHelper.updateData(context, stored);
        // Without the clear, the read below could return the same cached object and pass without
        // the update being stored.
        DBHelper.getDaoSession(context).clear();
        assertEquals("2", DBChatHelper.queryByMsgId(context, "m1").getStatus());
        assertEquals("1", DBChatHelper.queryByMsgId(context, "m2").getStatus());
        // queryAll returns all four rows, friend and group alike.
        assertEquals(4, DBChatHelper.queryAll(context).size());
    }

    @Test
    public void conversationUnreadCountAndTop() {
        // Two conversations share target 2002; the assertions expect ME's row, with 3 unread, not
        // the other owner's row with 7.
        DBConversationList conversation = new DBConversationList(null, "m2", "2002", ME, "c2c", 200L, "{}", 3, 0, null, 0, false, null);
        DBConversationHelper.saveData(context, conversation);
        DBConversationHelper.saveData(context, new DBConversationList(null, "x", "2002", "other", "c2c", 1L, "{}", 7, 0, null, 0, false, null));

        DBConversationList stored = DBConversationHelper.queryByTargetId(context, "2002");
        assertEquals(3, stored.getUnreadCount());
        stored.setUnreadCount(0);
        stored.setTop(1);
        DBConversationHelper.updateData(context, stored);
        DBHelper.getDaoSession(context).clear();

        DBConversationList read = DBConversationHelper.queryByTargetId(context, "2002");
        assertEquals(0, read.getUnreadCount());
        assertEquals(1, read.getTop());
        assertEquals(ME, read.getMyUserId());
        // Only the row owned by ME is counted.
        assertEquals(1, DBConversationHelper.queryByMyUserId(context, ME).size());
        DBConversationHelper.deleteByTargetId(context, "2002");
        assertNull(DBConversationHelper.queryByTargetId(context, "2002"));
    }

    /**
     * Builds a user owned by ME; relation and blacklist are the codes the friend-list queries
     * filter on.
     */
    private static DBUser user(String id, String externalId, String name, String relation, String blacklist) {
        DBUser user = new DBUser();
        user.setId(id);
        user.setExternalId(externalId);
        user.setUsername(name);
        user.setRelation(relation);
        user.setBlacklist(blacklist);
        user.setMyUserId(ME);
        return user;
    }

    @Test
    public void friendsAndBlacklist() {
        // The chat background and silent flag are set only on this local copy, so the later server
        // copy can show whether they survive.
        DBUser anna = user("2002", "e2002", "Anna", "1", "0");
        anna.setChatBg("bg.png");
        anna.setIsSilent(1);
        DBUserHelper.insertAndUpdateData(context, anna);
        DBUserHelper.insertAndUpdateData(context, user("3003", "e3003", "Bob", "1", "1"));
        DBUserHelper.insertAndUpdateData(context, user("4004", "e4004", "Carl", "1", "2"));
        // A user with relation "10000" and no external id, which queryCustomer is expected to
        // return.
        DBUserHelper.insertAndUpdateData(context, user("9999", null, "Service", "10000", "0"));

        // the server's copy of Anna replaces the row but keeps the local chat background and silent flag
        DBUserHelper.insertAndUpdateData(context, user("2002", "e2002", "Anna B", "1", "0"));
        DBHelper.getDaoSession(context).clear();
        // Inserting the same id again leaves one row, not two.
        assertEquals(1, DBUserHelper.queryForIdList(context, "2002").size());
        DBUser stored = DBUserHelper.queryUserIdOrExternalId(context, "e2002");
        assertEquals("Anna B", stored.getShowName());
        assertEquals("bg.png", stored.getChatBg());
        assertEquals(1, stored.getIsSilent());

        // Relation "1" with blacklist "0" or "2" counts as a friend; Bob, with blacklist "1", and
        // the relation-"10000" user do not.
        assertEquals(Arrays.asList("2002", "4004"), ids(DBUserHelper.queryFriendList(context)));
        assertEquals("Service", DBUserHelper.queryCustomer(context).getUsername());

        // Blacklisting Anna must drop her from the friend list, and clearing Bob's flag must bring
        // him in.
        stored.setBlacklist("1");
        DBUserHelper.updateData(context, stored);
        DBHelper.getDaoSession(context).clear();
        assertEquals(Arrays.asList("4004"), ids(DBUserHelper.queryFriendList(context)));

        DBUser bob = DBUserHelper.queryUserIdOrExternalId(context, "3003");
        bob.setBlacklist("0");
        DBUserHelper.updateData(context, bob);
        DBHelper.getDaoSession(context).clear();
        assertEquals(Arrays.asList("3003", "4004"), ids(DBUserHelper.queryFriendList(context)));
    }

    /**
     * Sorts the ids, so the assertions do not depend on the order the queries return.
     */
    private static List<String> ids(List<DBUser> users) {
        String[] ids = new String[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.get(i).getId();
        }
        Arrays.sort(ids);
        return Arrays.asList(ids);
    }

    /**
     * Owned by ME, with username "user" plus the id; a null nickname tests the fallback to the
     * username.
     */
    private static DBGroupMember member(String groupId, String userId, String nickname, int role) {
        DBGroupMember member = new DBGroupMember();
        member.setGroupId(groupId);
        member.setUserId(userId);
        member.setMyUserId(ME);
        member.setUsername("user" + userId);
        member.setNickname(nickname);
        member.setRole(role);
        return member;
    }

    /** insertOrReplaceInTx writes in an async session: wait (bounded) until the group has the rows. */
    private List<DBGroupMember> awaitMembers(String groupId, int count, String userId, String nickname) throws InterruptedException {
        List<DBGroupMember> list = null;
        // Up to 100 polls 50 ms apart, about 5 s, clearing the session each time; after that the
        // last list is returned, so the size assertion fails instead of hanging.
        for (int i = 0; i < 100; i++) {
            DBHelper.getDaoSession(context).clear();
            list = DBGroupMemberHelper.queryByGroupId(context, groupId);
            DBGroupMember member = DBGroupMemberHelper.queryById(context, groupId, userId);
            if (list != null && list.size() == count && member != null && nickname.equals(member.getShowName())) {
                return list;
            }
            Thread.sleep(50);
        }
        return list;
    }

    @Test
    public void groupMembersReplacedAndQueried() throws InterruptedException {
        DBGroupMemberHelper.insertOrReplaceInTx(context, Arrays.asList(
                member("g1", "2002", "Anna", 1), member("g1", "3003", null, 0), member("g2", "2002", null, 0)));
        // 3003 has no nickname, so its shown name is expected to be its username, "user3003".
        assertEquals(2, awaitMembers("g1", 2, "3003", "user3003").size());
        // The key is kept to check that a replacement updates the same row.
        Long annaKey = DBGroupMemberHelper.queryById(context, "g1", "2002").getId();

        // Replaces Anna in g1 with a new nickname and role and adds 4004, leaving 3003 in place,
        // so g1 ends with three members.
        DBGroupMemberHelper.insertOrReplaceInTx(context, Arrays.asList(
                member("g1", "2002", "Anna in g1", 2), member("g1", "4004", null, 0)));
        List<DBGroupMember> members = awaitMembers("g1", 3, "2002", "Anna in g1");
        assertEquals(3, members.size());

        DBGroupMember anna = DBGroupMemberHelper.queryById(context, "g1", "2002");
        // Same key: the member is matched by group and user, and the replacement keeps the row
        // key.
        assertEquals(annaKey, anna.getId());
        assertEquals(2, anna.role);
        assertNotNull(DBGroupMemberHelper.queryById(context, "g1", "4004"));
        // The g2 row is untouched by writes to g1.
        assertEquals(1, DBGroupMemberHelper.queryByGroupId(context, "g2").size());

        DBGroupMemberHelper.deleteInTx(context, members);
        DBHelper.getDaoSession(context).clear();
        assertTrue(DBGroupMemberHelper.queryByGroupId(context, "g1").isEmpty());
    }
}
