/*
 * Drives the chat screens under Robolectric against the local backend. Each test registers users
 * over the backend API and connects user B as a raw websocket Peer from ChatRun. It then logs user
 * A into MainActivity and acts on both sides. The checks cover A's screens, the greenDAO rows
 * behind them and the JSON frames B receives. The peer field keeps B's socket so the @After can
 * close it whatever the test's outcome.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.bean.ConversationInfo;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.conversationlist.ConversationListAdapter;
import com.app.im.ui.conversationlist.ExitPcActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.util.IMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.GetOnlineEvent;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBConversationHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.dialog.PayFragment;
import com.tg.component.dialog.PayPwdView;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.activitys.UserVIPActivity;
import com.valvabex.cn.login.LoginActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Chat jobs: user A runs the app, user B is a second client of the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatRun {
    /**
     * Set by tests that connect user B, so closeSockets can close that socket after the test.
     */
    private Peer peer;

    @After
    public void closeSockets() throws Exception {
        // Stays null in tests that never connect B, such as the login-elsewhere test.
        if (peer != null) peer.closeBlocking();
    }

    @Test
    public void textChatReachesBothSidesWithAcksAndUnreadCount() throws Exception {
        // register answers the backend's JSON; A's user_id is kept as a string to compare with
        // targetId and fromId later.
        String a = register("13900000001", "pass1234").get("user_id").getAsString();
        JsonObject b = register("13900000002", "pass1234");
        String bId = b.get("user_id").getAsString();
        // B is on the relay before A logs in, so B's first text is pushed to A live once A's
        // socket opens.
        peer = connect(b);
        MainActivity main = logIn("13900000001", "pass1234");
        // The text B sends next is only pushed live if A's socket is already open, so the test
        // waits for that state first.
        waitFor("socket open", () -> JWebSocketClientService.WS_STATUS == 2);

        // B writes first: A stores it, the list shows the conversation with one unread, B gets "delivered"
        String fromB = peer.text(a, "hello A");
        // conversations re-reads the adapter's data on every poll, so the wait ends once the
        // pushed message has produced its row.
        waitFor("the conversation", () -> conversations(main).size() == 1);
        ConversationInfo row = conversations(main).get(0);
        assertEquals(bId, row.getTargetId());
        assertEquals(1, row.getUnreadCount());
        assertEquals("hello A", ((EMTextMessageBody) row.getLastMessage().getBody()).getContent());
        // Looked up by the id Peer.send built for B's message, so the row found is that exact
        // message.
        waitFor("stored", () -> DBChatHelper.queryByMsgId(app, fromB) != null);
        // ack waits for B's ack_received with status "1" for that message; its fromId being A
        // shows the receipt came from A's client.
        assertEquals(a, peer.ack(fromB, "1").get("fromId").getAsString());

        // A opens it from the list: the chat shows it and B gets "read"
        RecyclerView list = main.findViewById(R.id.conversation_list);
        // Lets the list lay out; tapRow needs a view holder at position 0.
        idle();
        // Tapping the row opens the chat, which marks B's message read.
        tapRow(list, 0);
        IMChatActivity chat = follow(main, IMChatActivity.class);
        waitFor("the message in the chat", () -> shown(chat).contains("hello A"));
        // Only after the chat has shown the message does B get the "2" (read) receipt for it.
        peer.ack(fromB, "2");

        // A answers: B gets it, the relay's ack turns it sent, B's receipts turn it read
        TextView input = chat.findViewById(R.id.et_chat);
        input.setText("hi B");
        chat.findViewById(R.id.btn_send).performClick();
        // next removes the first unconsumed "text" frame from B's seen list; the receipts taken by
        // ack above are already gone from it.
        JsonObject got = peer.next("text");
        assertEquals(a, got.get("fromId").getAsString());
        assertEquals("hi B", got.getAsJsonObject("body").get("content").getAsString());
        // A's message id, as the app chose it, is the key for the status checks below.
        String mine = got.get("id").getAsString();
        // "0" is stored once the relay acknowledges A's send, before B has confirmed anything.
        waitFor("sent", () -> "0".equals(status(mine)));
        // Receipts go in order "1" then "2", and each wait checks the stored status moved by
        // exactly that step.
        peer.receipt(got, "1");
        waitFor("delivered", () -> "1".equals(status(mine)));
        peer.receipt(got, "2");
        waitFor("read", () -> "2".equals(status(mine)));
        assertTrue(shown(chat).contains("hi B"));
    }

    @Test
    public void messageToOfflineUserArrivesWhenItConnectsAndIsConfirmed() throws Exception {
        // A is registered but never logged in, so nothing is connected for A when B sends.
        String a = register("13900000011", "pass1234").get("user_id").getAsString();
        JsonObject b = register("13900000012", "pass1234");
        peer = connect(b);
        String sent = peer.text(a, "while you were away");
        // The relay still answers B with status "0" for a message to an offline user.
        peer.ack(sent, "0");

        MainActivity main = logIn("13900000011", "pass1234");
        // waitRunning advances the main looper's clock, since the app's offline pull runs as a
        // delayed post after login.
        waitRunning("the offline message in the list", () -> conversations(main).size() == 1);
        ConversationInfo row = conversations(main).get(0);
        assertEquals(b.get("user_id").getAsString(), row.getTargetId());
        assertEquals(1, row.getUnreadCount());
        waitFor("stored", () -> DBChatHelper.queryByMsgId(app, sent) != null);
        // The stored body is JSON text, so the content is read back through org.json.
        assertEquals("while you were away", new JSONObject(DBChatHelper.queryByMsgId(app, sent).getBody()).getString("content"));
        // The offline queue's total drops to 0 only after the app has confirmed the batch it
        // pulled.
        waitFor("the batch confirmed", () -> call(UserPreferences.getLoginToken(), "msg", "offlineMsg", Map.of())
                .getAsJsonObject("result").get("total").getAsInt() == 0);
    }

    @Test
    public void loginElsewhereClosesWith1002AndLogsOut() throws Exception {
        register("13900000021", "pass1234");
        MainActivity main = logIn("13900000021", "pass1234");
        waitFor("socket open", () -> JWebSocketClientService.WS_STATUS == 2);

        // A second login with the same account, made outside the app, is what the test expects to
        // close the app's socket with code 1002.
        call(null, "user", "login", Map.of("phone", "13900000021", "password", "pass1234", "countryCode", "86"));
        // Any started activity ends the wait; follow then checks it is LoginActivity.
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        follow(main, LoginActivity.class);
        // The toast and the cleared login flag together show the app ran its forced logout, not
        // just a reconnect.
        assertEquals("账号在其它地方登录了", ShadowToast.getTextOfLatestToast());
        assertFalse(UserPreferences.isLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pcSessionShowsInTheBarAndExitPcEndsIt() throws Exception {
        register("13900000031", "pass1234");
        // pcLogin sends osType "pc", so this login counts as a PC session alongside the phone's.
        JsonObject pc = pcLogin("13900000031", "pass1234");
        // Kept local, not in peer, because its close code is read below.
        Peer pcClient = connect(pc);
        MainActivity main = logIn("13900000031", "pass1234");
        View bar = main.findViewById(R.id.pc_tv);
        // The bar appears once the app learns of the PC session.
        waitFor("the PC bar", () -> bar.getVisibility() == View.VISIBLE);

        bar.performClick();
        ExitPcActivity exit = follow(main, ExitPcActivity.class);
        TextView state = exit.findViewById(R.id.tv_pc_state);
        // The state text is set from the server's answer, so the wait covers the request's round
        // trip.
        waitFor("the PC state", () -> "电脑端已登录".equals(state.getText().toString()));
        click(exit, R.id.tv_exit_pc);
        waitFor("exit finishes", exit::isFinishing);
        assertEquals("已退出电脑端", ShadowToast.getTextOfLatestToast());
        // closeCode is written from the websocket thread and read here, which the volatile field
        // allows.
        waitFor("the PC client closed", () -> pcClient.closeCode == 1002);
        // Posting GetOnlineEvent runs the online check now instead of waiting for the heartbeat.
        EventBus.getDefault().post(new GetOnlineEvent()); // the heartbeat's next online check
        waitFor("the bar hides", () -> bar.getVisibility() == View.GONE);

        // a second exit has nothing to end: the server's refusal is shown and the screen stays
        ExitPcActivity again = launch(ExitPcActivity.class);
        waitFor("the PC state", () -> "电脑端未登录".equals(((TextView) again.findViewById(R.id.tv_pc_state)).getText().toString()));
        again.findViewById(R.id.tv_exit_pc).performClick();
        waitFor("the refusal", () -> "电脑端未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void customerServiceNeedsVipThenOpensTheNamedAccount() throws Exception {
        JsonObject me = register("13900000041", "pass1234");
        // The token from register is valid for these API calls because A has not logged in through
        // the app yet.
        String token = me.get("token").getAsString();
        // getCode makes the backend record a code for the phone, which lastCode then reads back.
        call(null, "user", "getCode", Map.of("phone", "13900000041"));
        call(token, "user", "updatePaymentPassword", Map.of("phone", "13900000041", "countryCode", "86",
                "code", BackendServer.lastCode("13900000041"), "payment_password", "1234"));
        // 100 in the wallet is enough for the first VIP package bought below.
        BackendServer.credit(me.get("user_id").getAsString(), "100");
        MainActivity main = logIn("13900000041", "pass1234");

        // not a VIP: the check offers the upgrade instead of the chat
        click(main, R.id.tab_me);
        click(main, R.id.customer);
        // A non-VIP gets a dialog, not a started activity; the null peek below confirms no chat
        // was opened.
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("不是VIP不能联系客服"));
        assertNull(shadowOf(main).peekNextStartedActivity());
        offer.findViewById(R.id.btn_submit).performClick();
        UserVIPActivity vip = follow(main, UserVIPActivity.class);
        RecyclerView periods = vip.findViewById(R.id.recyclerView2);
        // The packages load from the backend, so the first row exists only after this wait.
        waitFor("the VIP packages", () -> periods.getAdapter().getItemCount() > 0);
        idle();
        // idle above lays out the rows so the holder at position 0 exists.
        periods.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(vip, R.id.btn_ok);
        // PayFragment is found by its "Pay" tag; entering the four digits set above completes the
        // purchase.
        PayFragment pay = (PayFragment) vip.getSupportFragmentManager().findFragmentByTag("Pay");
        ((PayPwdView) pay.getView().findViewById(R.id.pay_pwd_view)).getInputView().setText("1234");
        waitFor("the VIP bought", vip::isFinishing);
        assertTrue(IMChatManager.getMyVIP() > 0);

        // a VIP reaches the account user/requestCustomerService names
        click(main, R.id.customer);
        // Now a VIP, the same tap opens the chat instead of the dialog.
        IMChatActivity chat = follow(main, IMChatActivity.class);
        // The chat's target and AppConfig's name come from the customer-service lookup; the title
        // follows once the chat has loaded it.
        assertEquals("7959201935", chat.getIntent().getStringExtra("targetId"));
        assertEquals("客服", AppConfig.CUSTOMER_NAME);
        waitFor("the title", () -> "客服".equals(chat.getIMTitle()));
    }

    @Test
    public void conversationListPinMuteClearAndDeleteAsTheLocalDbKeepsThem() throws Exception {
        String a = register("13900000051", "pass1234").get("user_id").getAsString();
        JsonObject b = register("13900000052", "pass1234");
        String bId = b.get("user_id").getAsString();
        peer = connect(b);
        // B creates the group with A as its only other member and reads the new group_id from the
        // answer.
        String group = call(b.get("token").getAsString(), "group", "create", Map.of("user_list", List.of(a), "group_name", "Team"))
                .getAsJsonObject("result").get("group_id").getAsString();
        MainActivity main = logIn("13900000051", "pass1234");
        // waitRunning, because A's group sync runs on delayed posts after login.
        waitRunning("the groups synced", () -> DBGroupHelper.queryById(app, group) != null);
        JsonObject body = new JsonObject();
        body.addProperty("content", "to the team");
        // A group message goes through Peer.send with ope "group" and the group id as toId.
        peer.send(group, "group", "text", body);
        waitFor("the group row", () -> conversations(main).size() == 1);
        peer.text(a, "hello A");
        waitFor("the friend row", () -> conversations(main).size() == 2);
        // B's text is newer, so B's row is at index 0 and the group row at index 1.
        assertEquals(bId, conversations(main).get(0).getTargetId());
        SwipeRecyclerView list = main.findViewById(R.id.conversation_list);

        // pin: the group row goes first and stays pinned in the DB
        idle();
        // Position 1 is the group; menu item 0 pins it.
        swipeMenu(list, 1, 0);
        waitFor("pinned first", () -> group.equals(conversations(main).get(0).getTargetId()));
        // getTop() == 1 is the stored pin, checked separately from the in-memory list.
        waitFor("pinned in the DB", () -> DBConversationHelper.queryByTargetId(app, group).getTop() == 1);

        // mute: set on the group's info screen, the row and the DB keep it
        GroupInfoActivity info = launch(GroupInfoActivity.class, new Intent(app, GroupInfoActivity.class).putExtra("groupId", group));
        waitFor("the group info", () -> ((TextView) info.findViewById(R.id.et_name)).getText().toString().contains("Team"));
        click(info, R.id.cb_group_silent);
        // Pinned, the group is now row 0, so row 0's silent flag is the group's.
        waitFor("muted row", () -> conversations(main).get(0).isSilent());
        // The mute must reach both the conversation row and the group row in the DB.
        waitFor("muted in the DB", () -> DBConversationHelper.queryByTargetId(app, group).isSilent()
                && DBGroupHelper.queryById(app, group).getIsSilent() == 1);

        // clear: the group's messages leave the DB
        click(info, R.id.ll_clear_records);
        // The confirmation dialog must be accepted before the records are cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor("cleared", () -> DBChatHelper.queryGroupMsg(app, a, group, 0, 100).isEmpty());
        // Clearing only touches the group: B's one friend message is still stored.
        assertEquals(1, DBChatHelper.queryFriendMsg(app, a, bId, 0, 100).size());

        // delete: the friend row, its conversation and its messages go
        idle();
        // The pinned group stays first, so position 1 is B's row; menu item 1 deletes it.
        swipeMenu(list, 1, 1);
        waitFor("deleted", () -> conversations(main).size() == 1);
        // Deleting the row also drops B's stored conversation and messages, not just the list
        // entry.
        waitFor("deleted from the DB", () -> DBConversationHelper.queryByTargetId(app, bId) == null
                && DBChatHelper.queryFriendMsg(app, a, bId, 0, 100).isEmpty());
    }

    // ---- helpers

    /** Logs in as a PC client would (osType other than android). */
    private static JsonObject pcLogin(String phone, String password) throws Exception {
        // The request is built by hand so the osType header can be "pc"; it posts to the same
        // facade path with the same busiType/actionType/busiData shape.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + BackendServer.httpPort() + "/facade/do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("osType", "pc");
        // Phone and password go into the JSON unescaped, so callers pass plain digits and letters
        // as these tests do.
        c.getOutputStream().write(("{\"busiType\":\"user\",\"actionType\":\"login\",\"busiData\":{\"phone\":\"" + phone
                + "\",\"password\":\"" + password + "\",\"countryCode\":\"86\"}}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Returns the "result" object, which holds the token and user_id that connect needs.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("result");
    }

    /**
     * Gathers the text of every TextView under v, one per line, so a dialog's message can be found
     * with contains.
     */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        collect(v, s);
        return s.toString();
    }

    /** Taps a row of a SwipeRecyclerView: the row's own view sits inside the swipe layout. */
    private static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, which is why callers
        // idle first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((android.view.ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        idle();
    }

    /** Taps an item of a row's swipe menu (0 pin, 1 delete). */
    private static void swipeMenu(RecyclerView list, int position, int item) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((android.view.ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(item).performClick();
        idle();
    }

    private static List<ConversationInfo> conversations(MainActivity main) {
        SwipeRecyclerView list = main.findViewById(R.id.conversation_list);
        // getOriginAdapter returns the ConversationListAdapter the app set; its data list is what
        // the screen shows, and callers re-read it on each poll.
        return ((ConversationListAdapter) list.getOriginAdapter()).getData();
    }

    /** Texts of the messages the chat list shows. */
    private static String shown(IMChatActivity chat) {
        // Only rows the chat list currently holds as views are read, so text scrolled out of view
        // is not found.
        StringBuilder s = new StringBuilder();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        collect(list, s);
        return s.toString();
    }

}
