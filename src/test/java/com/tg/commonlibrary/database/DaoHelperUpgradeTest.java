/*
 * Builds a schema-version-1 database by hand and then opens it through DaoHelper to check the
 * upgrade. Three tables come from the generated DAO creators, and DBUSER comes from raw DDL
 * without a CHAT_BG column; there is no group-member table. One message row and one user row go
 * in, the version is stamped as 1, and the handle is closed. Only then does DaoHelper open the
 * file. A DaoSession over the upgraded database then shows that the old rows survive, the new
 * column reads null, and the new member table starts empty but accepts inserts.
 */
package com.tg.commonlibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tg.commonlibrary.database.dbhelper.DaoHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.database.gen.DBChatMessageDao;
import com.tg.commonlibrary.database.gen.DBConversationListDao;
import com.tg.commonlibrary.database.gen.DBGroupInfoDao;
import com.tg.commonlibrary.database.gen.DaoMaster;
import com.tg.commonlibrary.database.gen.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A version 1 database (no member table, a user table without CHAT_BG) opened by DaoHelper at version 2. */
@RunWith(RobolectricTestRunner.class)
public class DaoHelperUpgradeTest {

    @Test
    public void upgradeFromVersion1KeepsRows() {
        Context context = RuntimeEnvironment.getApplication();
        String name = "upgrade-test";
        // Opens the same file that DaoHelper later opens by name, since both resolve the name
        // through context.getDatabasePath.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
        Database db = new StandardDatabase(v1);
        // Passing false to createTable issues a plain CREATE TABLE without IF NOT EXISTS, which is
        // fine on a brand-new file.
        DBChatMessageDao.createTable(db, false);
        DBConversationListDao.createTable(db, false);
        DBGroupInfoDao.createTable(db, false);
        // DBUSER is written out by hand so that it has the older shape, without CHAT_BG, which the
        // upgrade must add.
        v1.execSQL("CREATE TABLE \"DBUSER\" (\"__ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ID\" TEXT,\"EXTERNAL_ID\" TEXT,"
                + "\"MY_USER_ID\" TEXT,\"USERNAME\" TEXT,\"NAME\" TEXT,\"NICKNAME\" TEXT,\"AVATAR\" TEXT,\"REMARK\" TEXT,"
                + "\"SEX\" TEXT,\"VIP\" TEXT,\"ONLINE\" TEXT,\"RELATION\" TEXT,\"BLACKLIST\" TEXT,"
                + "\"IS_SILENT\" INTEGER NOT NULL ,\"EDUCATIONAL\" TEXT,\"INTRO\" TEXT,\"EXTRA\" TEXT);");
        // Rows go in as raw ContentValues keyed by column name, so the insert does not depend on
        // the current entity classes.
        ContentValues message = new ContentValues();
        message.put("ID", "m1");
        message.put("TIME", "100");
        message.put("MY_USER_ID", "1001");
        message.put("OPE", "friend");
        message.put("BODY", "{\"text\":\"kept\"}");
        message.put("IS_PRIVATE", 0);
        message.put("STATUS", "2");
        v1.insert(DBChatMessageDao.TABLENAME, null, message);
        ContentValues user = new ContentValues();
        user.put("ID", "2002");
        user.put("MY_USER_ID", "1001");
        user.put("USERNAME", "Anna");
        user.put("RELATION", "1");
        user.put("IS_SILENT", 1);
        v1.insert("DBUSER", null, user);
        // Stamping version 1 makes SQLiteOpenHelper call onUpgrade from 1. Left at 0, the file
        // would count as new and onCreate would run instead.
        v1.setVersion(1);
        // Closing here lets DaoHelper open the file with its own connection.
        v1.close();

        DaoHelper helper = new DaoHelper(context, name);
        SQLiteDatabase v2 = helper.getWritableDatabase();
        // After getWritableDatabase the stored version has been raised to the current schema
        // version.
        assertEquals(DaoMaster.SCHEMA_VERSION, v2.getVersion());
        DaoSession session = new DaoMaster(v2).newSession();

        List<DBChatMessage> messages = session.getDBChatMessageDao().loadAll();
        assertEquals(1, messages.size());
        assertEquals("m1", messages.get(0).getId());
        assertEquals("{\"text\":\"kept\"}", messages.get(0).getBody());
        assertEquals("2", messages.get(0).getStatus());

        List<DBUser> users = session.getDBUserDao().loadAll();
        assertEquals(1, users.size());
        assertEquals("Anna", users.get(0).getUsername());
        // IS_SILENT, inserted as 1, reads back unchanged through the generated DAO.
        assertEquals(1, users.get(0).getIsSilent());
        // The CHAT_BG column added by the upgrade holds null for rows that already existed.
        assertNull(users.get(0).getChatBg());

        // The member table is created by the upgrade and starts empty; one insert and a count of 1
        // show that it is writable.
        assertTrue(session.getDBGroupMemberDao().loadAll().isEmpty());
        DBGroupMember member = new DBGroupMember();
        member.setGroupId("g1");
        member.setUserId("2002");
        session.getDBGroupMemberDao().insert(member);
        assertEquals(1, session.getDBGroupMemberDao().count());
        helper.close();
    }
}
