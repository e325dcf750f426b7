/*
 * Runs account and settings flows end to end under Robolectric against the BackendServer, whose
 * state the tests read directly. Each test registers fresh users, logs in through LoginActivity,
 * and taps through the real screens. It then checks what the screens show and also what the server
 * stored, using direct call(...) requests made with the user's token. The helpers from AppRun
 * (register, launch, follow, click, type, waitFor, idle, enterMain) do the driving; the private
 * helpers here walk view trees, reach common screens, answer image pickers and read Glide's
 * target. No two tests use the same phone number. Many steps wait on a condition rather than a
 * fixed time, because requests finish off the main thread and their answers are shown later.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.group.GroupInfoActivity;
import com.bumptech.glide.request.Request;
import com.google.gson.JsonElement;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.utils.HttpUtil;
import com.tg.component.webkit.agentweb.AgentWebFragment;
import com.tg.component.webkit.agentweb.WebActivity;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.AboutActivity;
import com.valvabex.cn.activitys.CancelAccountActivity;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.activitys.MsgSettingActivity;
import com.valvabex.cn.activitys.PrivacySettingActivity;
import com.valvabex.cn.activitys.SettingActivity;
import com.valvabex.cn.activitys.SuggestionActivity;
import com.valvabex.cn.activitys.SwitchAccountActivity;
import com.valvabex.cn.activitys.user.AccountSettingActivity;
import com.valvabex.cn.activitys.user.MyInfoActivity;
import com.valvabex.cn.activitys.user.UpdateLoginPwdActivity;
import com.valvabex.cn.activitys.user.UpdateNameActivity;
import com.valvabex.cn.activitys.user.UpdatePhoneActivity;
import com.valvabex.cn.home.MainFragment;
import com.valvabex.cn.home.MeFragment;
import com.valvabex.cn.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** Profile and settings: from the Me tab of a logged-in user, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppRun {

    /** The storage client is one per process: drop the one an earlier test set up with the credentials of a reset server. */
    @Test
    public void profileAvatarAndNameChangeShowInMeAndOnServer() throws Exception {
        // The expected names here and in the switch test end in the phone's last four digits
        // (0001, 0008).
        register("13700000001", "secret01");
        MainActivity main = enter("13700000001", "secret01");
        // Taken right after login so that later profile() calls read this user's data from the
        // server.
        String token = UserPreferences.getLoginToken();
        MeFragment me = meTab(main);
        TextView shownName = me.getView().findViewById(R.id.name);
        waitFor("the own name", () -> "用户0001".equals(shownName.getText().toString()));

        me.getView().findViewById(R.id.my_info_layout).performClick();
        MyInfoActivity info = follow(main, MyInfoActivity.class);
        TextView name = info.findViewById(R.id.name);
        waitFor("the profile", () -> "用户0001".equals(name.getText().toString()));

        // Avatar: album chosen in the bottom list, the picker answers with a real image file.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The camera and storage permissions are granted first, so tapping the avatar can open the
        // picker without a permission prompt.
        click(info, R.id.avatar);
        // The bottom list is the latest dialog; rowShowing finds the album row by its text among
        // the laid-out rows.
        rowShowing(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), "从相册选择").performClick();
        File picked = image("avatar.png");
        // pick answers the picker intent the album choice started, using a real PNG file so the
        // upload has bytes to send.
        pick(info, picked);
        // The upload and the profile save are asynchronous, so this polls the server until the
        // avatar field holds a storage key.
        waitFor("the avatar key saved", () -> !TextUtils.isEmpty(profile(token, "avatar")));
        String key = profile(token, "avatar");
        // The stored file must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), BackendServer.state().files.get(key).bytes);

        // Name: UpdateNameActivity hands the new name back to the profile, which saves it, long as it is.
        String longName = "新名字新名字新名字新名字新名字新名字新名字";
        name.performClick();
        UpdateNameActivity update = follow(info, UpdateNameActivity.class);
        // The name is typed with surrounding spaces; the checks below expect the trimmed
        // 21-character name, so the screen must trim it and not shorten it.
        type(update, R.id.edittext, "  " + longName + " ");
        click(update, R.id.title_right_text);
        // The name screen closes on the tap itself, before the save is answered.
        assertTrue(update.isFinishing());
        waitFor("the name saved", () -> longName.equals(profile(token, "name")));
        // Once the save lands, the profile screen's label shows the new name.
        assertEquals(longName, name.getText().toString());

        waitFor("the name in the Me tab", () -> longName.equals(shownName.getText().toString()));
        ImageView avatar = me.getView().findViewById(R.id.avatar);
        // The Me tab loads the avatar from the storage base address joined with the saved key.
        assertEquals(AppPreferences.getOssurl(app) + key, loadedUrl(avatar));
    }

    @Test
    public void messageSwitchesSaveAndTurningNotificationsOffIsConfirmed() {
        register("13700000002", "secret02");
        MainActivity main = enter("13700000002", "secret02");
        String token = UserPreferences.getLoginToken();
        SettingActivity setting = settings(main);
        click(setting, R.id.msg_setting);
        MsgSettingActivity msg = follow(setting, MsgSettingActivity.class);
        CheckBox notify = msg.findViewById(R.id.cb_new_msg);
        CheckBox sound = msg.findViewById(R.id.cb_music);
        assertTrue(notify.isChecked());
        assertTrue(sound.isChecked());

        // Waits out the screen's first load of the server settings; a tap made before that answer
        // arrives would be overwritten by it.
        settle();
        sound.performClick();
        // "0" is the off value both in the local preference and in the server's message config.
        waitFor("sound off", () -> "0".equals(UserPreferences.getNewMessageAudioOn()));
        assertFalse(sound.isChecked());
        assertEquals("0", messageConfig(token, "audio"));

        // Unticking notifications asks first: "取消" keeps them on and sends nothing.
        notify.performClick();
        // Unticking notifications opens a confirmation dialog instead of saving at once.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.clearTv).performClick();
        idle();
        assertTrue(notify.isChecked());
        // Cancelling sends nothing, so the server still holds "1".
        assertEquals("1", messageConfig(token, "warn"));

        notify.performClick();
        // Confirming saves the change, and the box only unticks after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.postTv).performClick();
        waitFor("notifications off", () -> "0".equals(UserPreferences.getNewMessageOn()));
        assertFalse(notify.isChecked());
        assertEquals("0", messageConfig(token, "warn"));
    }

    @Test
    public void privacySwitchesDecideWhatSearchFinds() {
        // The second user only searches, so only its token is needed.
        String other = register("13700000004", "secret04").get("token").getAsString();
        register("13700000003", "secret03");
        MainActivity main = enter("13700000003", "secret03");
        String myId = UserPreferences.getUserId();
        // Before any change, both the phone number and the user id find exactly one user.
        assertEquals(1, found(other, "13700000003"));
        assertEquals(1, found(other, myId));

        SettingActivity setting = settings(main);
        click(setting, R.id.privacy_setting);
        PrivacySettingActivity privacy = follow(setting, PrivacySettingActivity.class);
        CheckBox byPhone = privacy.findViewById(R.id.cb_search_phone);
        CheckBox byId = privacy.findViewById(R.id.cb_id_search);
        // Settles first, so the switches show the server's values before they are read or tapped.
        settle();
        assertTrue(byPhone.isChecked() && byId.isChecked());

        // Each tap saves at once; waitFor polls the other user's search until the server applies
        // it.
        byPhone.performClick();
        waitFor("not found by phone", () -> found(other, "13700000003") == 0);
        assertEquals(1, found(other, myId));
        // Settling between taps keeps an earlier answer from redrawing a switch that was just
        // tapped.
        settle();
        byId.performClick();
        waitFor("not found by id", () -> found(other, myId) == 0);
        settle();
        byPhone.performClick();
        waitFor("found by phone again", () -> found(other, "13700000003") == 1);
        settle();
        // The final state: phone search is back on and id search stays off.
        assertTrue(byPhone.isChecked() && !byId.isChecked());
    }

    @Test
    public void newPaymentAndLoginPasswordsThroughThePrintedCode() {
        register("13700000005", "secret05");
        MainActivity main = enter("13700000005", "secret05");
        String token = UserPreferences.getLoginToken();
        SettingActivity setting = settings(main);
        click(setting, R.id.account_setting);
        AccountSettingActivity account = follow(setting, AccountSettingActivity.class);
        assertEquals("13700000005", ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());

        // Payment password: 4 digits, as the paying screens take it.
        UpdateLoginPwdActivity pay = passwordScreen(account, R.id.tv_pay_pwd, "13700000005");
        // Four digits twice, the form the paying screens accept.
        type(pay, R.id.pwd1, "2468");
        type(pay, R.id.pwd2, "2468");
        click(pay, R.id.btn_submit);
        String userId = UserPreferences.getUserId();
        // Read from the server's own state, since the profile does not expose the password.
        waitFor("the payment password", () -> "2468".equals(BackendServer.state().user(userId).paymentPassword));
        assertEquals("Y", profile(token, "is_payment_password"));
        // The profile only says whether a payment password is set; the value itself is never
        // returned.
        assertNull("the password stays on the server", profile(token, "payment_password"));
        waitFor("the screen closed", pay::isFinishing);

        // Login password: set, then the app logs out to the login screen.
        UpdateLoginPwdActivity login = passwordScreen(account, R.id.tv_login_pwd, "13700000005");
        type(login, R.id.pwd1, "newpass05");
        type(login, R.id.pwd2, "newpass05");
        click(login, R.id.btn_submit);
        waitFor("the answer", () -> "修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper's clock by two seconds, so the tasks posted after the toast run
        // and the logout completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
        // The logout closes the main screen and opens the login screen from it.
        LoginActivity again = follow(main, LoginActivity.class);
        assertTrue(TextUtils.isEmpty(UserPreferences.getLoginToken()));

        type(again, R.id.et_phone, "13700000005");
        type(again, R.id.et_pass, "secret05");
        click(again, R.id.bt_login);
        // The old password is refused after the change.
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(again, R.id.et_pass, "newpass05");
        click(again, R.id.bt_login);
        // Polls, because the login answer arrives asynchronously before MainActivity is started.
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPasswordChangesShowTheServersWordAndKeepTheOldOnes() {
        register("13700000006", "secret06");
        MainActivity main = enter("13700000006", "secret06");
        String token = UserPreferences.getLoginToken();
        SettingActivity setting = settings(main);
        click(setting, R.id.account_setting);
        AccountSettingActivity account = follow(setting, AccountSettingActivity.class);

        UpdateLoginPwdActivity pay = passwordScreen(account, R.id.tv_pay_pwd, "13700000006");
        // An empty field is refused on the spot without a request, so the toast can be checked at
        // once.
        click(pay, R.id.btn_submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.pwd1, "123456");
        click(pay, R.id.btn_submit);
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.pwd2, "123456");
        click(pay, R.id.btn_submit);
        // Six digits pass the screen's own checks; the refusal comes from the server, so the
        // screen stays open.
        waitFor("the refusal", () -> "支付密码须为4位数字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // The refused attempt leaves no payment password on the server.
        assertEquals("N", profile(token, "is_payment_password"));

        // A code that was not printed: refused, the old password still logs in.
        click(account, R.id.tv_login_pwd);
        UpdatePhoneActivity phone = follow(account, UpdatePhoneActivity.class);
        // Picks a code that differs from the last printed one, so it is wrong whatever the server
        // printed.
        type(phone, R.id.et_code, "000000".equals(BackendServer.lastCode("13700000006")) ? "111111" : "000000");
        click(phone, R.id.btn_submit);
        // The SMS screen moves on without checking the code; the code is only refused when the new
        // password is submitted.
        UpdateLoginPwdActivity login = follow(phone, UpdateLoginPwdActivity.class);
        type(login, R.id.pwd1, "newpass06");
        type(login, R.id.pwd2, "newpass06");
        click(login, R.id.btn_submit);
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Waits three seconds, longer than the delay before the logout in the successful change,
        // to show that no logout follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(main.isFinishing());
        // Code 0 means the server still accepts the old password.
        assertEquals(0, call(null, "user", "login", Map.of("phone", "13700000006", "password", "secret06", "countryCode", "86"))
                .get("code").getAsInt());
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() {
        register("13700000007", "secret07");
        MainActivity main = enter("13700000007", "secret07");
        SettingActivity setting = settings(main);
        click(setting, R.id.account_setting);
        AccountSettingActivity account = follow(setting, AccountSettingActivity.class);
        click(account, R.id.tv_cancel_account);
        CancelAccountActivity cancel = follow(account, CancelAccountActivity.class);
        click(cancel, R.id.btn_submit);
        UpdatePhoneActivity phone = follow(cancel, UpdatePhoneActivity.class);
        // Counted before the tap, so the wait below is satisfied only by a newly printed code.
        int printed = BackendServer.printedCodes().size();
        click(phone, R.id.tv_send_code);
        waitFor("the printed code", () -> BackendServer.printedCodes().size() > printed);
        type(phone, R.id.et_code, BackendServer.lastCode("13700000007"));
        click(phone, R.id.btn_submit);
        // A valid code cancels the account and logs out, closing the main screen.
        waitFor("the logout", main::isFinishing);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        LoginActivity again = follow(main, LoginActivity.class);

        type(again, R.id.et_phone, "13700000007");
        type(again, R.id.et_pass, "secret07");
        click(again, R.id.bt_login);
        // The login is refused because the number is no longer registered, and no screen is
        // started.
        waitFor("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void switchBetweenTwoSavedLoginsThenLogOut() {
        register("13700000008", "secret08");
        register("13700000009", "secret09");
        MainActivity first = enter("13700000008", "secret08");
        String firstId = UserPreferences.getUserId();

        // "Add account" logs out; the second account logs in on the login screen.
        SettingActivity setting = settings(first);
        click(setting, R.id.switchAccounts);
        SwitchAccountActivity accounts = follow(setting, SwitchAccountActivity.class);
        click(accounts, R.id.addAccounts);
        // "Add account" logs out at once, closing both the main screen and the settings screen.
        assertTrue(first.isFinishing());
        assertTrue(setting.isFinishing());
        MainActivity second = enterFrom(follow(first, LoginActivity.class), "13700000009", "secret09");
        // Both logins are now saved locally, which is what the switch list shows.
        assertEquals(2, UserPreferences.getLoginUserInfo(app).size());

        setting = settings(second);
        click(setting, R.id.switchAccounts);
        accounts = follow(setting, SwitchAccountActivity.class);
        RecyclerView list = accounts.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // the active account can't be deleted from the list
        assertNotEquals(View.VISIBLE, rowShowing(list, UserPreferences.getUserId()).findViewById(R.id.iv_delete).getVisibility());
        rowShowing(list, firstId).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // accounts is reassigned above, so a final copy is needed for use in the lambda.
        SwitchAccountActivity switching = accounts;
        waitFor("the first account's main screen", () -> shadowOf(switching).peekNextStartedActivity() != null);
        assertTrue(second.isFinishing());
        assertEquals(firstId, UserPreferences.getUserId());
        // The socket is served with the switched-to token before the new main screen is followed.
        serveSocket(UserPreferences.getLoginToken());
        MainActivity back = follow(accounts, MainActivity.class);
        TextView name = meTab(back).getView().findViewById(R.id.name);
        waitFor("the first account in the Me tab", () -> "用户0008".equals(name.getText().toString()));

        // Logout: asked, then every screen closes and the login screen opens.
        setting = settings(back);
        click(setting, R.id.login_out);
        // The logout asks for confirmation; btn_submit confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(setting.isFinishing());
        assertTrue(back.isFinishing());
        follow(back, LoginActivity.class);
        assertTrue(TextUtils.isEmpty(UserPreferences.getLoginToken()));
    }

    @Test
    public void switchingToASavedLoginThatExpiredLeadsToTheLoginScreen() {
        register("13700000015", "secret15");
        register("13700000016", "secret16");
        MainActivity first = enter("13700000015", "secret15");
        String firstId = UserPreferences.getUserId();
        // Logs out directly, so the first login stays saved while the second account logs in.
        first.logout();
        MainActivity second = enterFrom(follow(first, LoginActivity.class), "13700000016", "secret16");
        // The first account logs in on another phone: its saved token is dropped by the server.
        call(null, "user", "login", Map.of("phone", "13700000015", "password", "secret15", "countryCode", "86"));

        SettingActivity setting = settings(second);
        click(setting, R.id.switchAccounts);
        SwitchAccountActivity accounts = follow(setting, SwitchAccountActivity.class);
        // The tap tries the first account's saved token, which the server no longer accepts.
        rowShowing(accounts.findViewById(R.id.recycler), firstId).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the logout", second::isFinishing);
        assertTrue(accounts.isFinishing());
        assertTrue(setting.isFinishing());
        follow(second, LoginActivity.class);
        assertTrue(TextUtils.isEmpty(UserPreferences.getLoginToken()));
        // Drains every activity started in the app and checks that none is MainActivity, so the
        // switch never opened a main screen even briefly.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        register("13700000010", "secret10");
        MainActivity main = enter("13700000010", "secret10");
        File junk = new File(app.getCacheDir(), "junk/page.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 300 KB of zeros, enough for the size label to be shown in KB.
            out.write(new byte[300 * 1024]);
        }
        SettingActivity setting = settings(main);
        TextView size = setting.findViewById(R.id.cache);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB"));

        click(setting, R.id.clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        assertFalse(junk.exists());
        // After clearing, the size label reads "0K".
        assertEquals("0K", size.getText().toString());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndOpensAgreementAndPrivacyPages() {
        register("13700000011", "secret11");
        MainActivity main = enter("13700000011", "secret11");
        meTab(main).getView().findViewById(R.id.tv_version).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("V1.4.4", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        click(about, R.id.tv_user_xy);
        WebActivity agreement = follow(about, WebActivity.class);
        // The web screen loads the agreement address from HttpUtil, and its title comes from the
        // intent extra.
        assertEquals(HttpUtil.H5_USER_AGREEMENT, shadowOf(webView(agreement)).getLastLoadedUrl());
        assertEquals("用户协议", agreement.getIntent().getStringExtra(AgentWebFragment.URL_TITLE));
        click(about, R.id.tv_user_zc);
        WebActivity privacy = follow(about, WebActivity.class);
        assertEquals(HttpUtil.H5_PRIVACY_POLICY, shadowOf(webView(privacy)).getLastLoadedUrl());
        assertEquals("隐私政策", privacy.getIntent().getStringExtra(AgentWebFragment.URL_TITLE));
    }

    @Test
    public void suggestionWithTypeTextAndThreeImagesIsSent() throws Exception {
        register("13700000012", "secret12");
        MainActivity main = enter("13700000012", "secret12");
        meTab(main).getView().findViewById(R.id.my_suggestion).performClick();
        SuggestionActivity suggestion = follow(main, SuggestionActivity.class);

        click(suggestion, R.id.text_type);
        Dialog types = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(types.getWindow().getDecorView(), NumberPicker.class);
        // Index 2 is the entry the screen shows as 产品建议, as the assert below checks.
        wheel.setValue(2);
        // The wheel dialog's confirm button is found by the system's OK text.
        textView(types.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        idle();
        assertEquals("产品建议", ((TextView) suggestion.findViewById(R.id.text_type)).getText().toString());
        type(suggestion, R.id.content_et, "希望能导出聊天记录");

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        int[] slots = {R.id.add_img_1, R.id.add_img_2, R.id.add_img_3};
        // Each slot opens its own picker, which is answered before the next slot is tapped.
        for (int i = 0; i < slots.length; i++) {
            click(suggestion, slots[i]);
            pick(suggestion, image("shot" + i + ".png"));
        }
        click(suggestion, R.id.btn_submit);
        waitFor("the feedback", () -> !BackendServer.state().suggestions.isEmpty());
        Map<String, Object> sent = BackendServer.state().suggestions.get(0);
        assertEquals("产品建议", sent.get("type"));
        assertEquals("希望能导出聊天记录", sent.get("content"));
        // The images arrive as one comma-separated string of storage keys.
        String[] keys = ((String) sent.get("img")).split(",");
        assertEquals(3, keys.length);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // The keys keep the slot order, and each one ends with its file name and exists on the
            // server.
            assertTrue(key, key.endsWith("shot" + i + ".png") && BackendServer.state().files.containsKey(key));
        }
        waitFor("the screen closed", suggestion::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportFromAGroupIsSentWithTheGroup() {
        String member = register("13700000014", "secret14").get("user_id").getAsString();
        register("13700000013", "secret13");
        MainActivity main = enter("13700000013", "secret13");
        // Creates the group through the API, so the test starts directly on its info screen.
        String groupId = call(UserPreferences.getLoginToken(), "group", "create", Map.of("user_list", List.of(member)))
                .getAsJsonObject("result").get("group_id").getAsString();
        GroupInfoActivity.start(main, groupId);
        GroupInfoActivity group = follow(main, GroupInfoActivity.class);
        group.findViewById(R.id.report).performClick();
        idle();
        SuggestionActivity report = follow(group, SuggestionActivity.class);
        assertNotNull(textView(report.getWindow().getDecorView(), "举报"));

        click(report, R.id.btn_submit);
        // An empty description is refused locally, before any request.
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        type(report, R.id.content_et, "群内发布违规广告");
        click(report, R.id.btn_submit);
        waitFor("the report", () -> !BackendServer.state().suggestions.isEmpty());
        Map<String, Object> sent = BackendServer.state().suggestions.get(0);
        assertEquals(groupId, sent.get("groupId"));
        assertEquals("群内发布违规广告", sent.get("content"));
        // A report without images sends no img field.
        assertNull(sent.get("img"));
        waitFor("the screen closed", report::isFinishing);
    }

    /** A field of the user's own profile as a later getUserInfo answers it, or null. */
    private static String profile(String token, String field) {
        // Returns null both when the field is absent and when it is JSON null.
        JsonElement value = call(token, "user", "getUserInfo", Map.of()).getAsJsonObject("result").get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private MainActivity enter(String phone, String password) {
        // Starts from a newly launched login screen; enterFrom serves login screens opened by a
        // logout.
        return enterFrom(launch(LoginActivity.class), phone, password);
    }

    private MainActivity enterFrom(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pass, password);
        click(login, R.id.bt_login);
        return enterMain(login);
    }

    private MeFragment meTab(MainActivity main) {
        click(main, R.id.tab_me);
        // The Me tab is whichever fragment MainFragment currently holds, after the tab was tapped.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
        return (MeFragment) tabs.getFragment();
    }

    private SettingActivity settings(MainActivity main) {
        meTab(main).getView().findViewById(R.id.setting).performClick();
        return follow(main, SettingActivity.class);
    }

    /** From 账号与安全 through the SMS step with the code the server printed, to the password screen. */
    private UpdateLoginPwdActivity passwordScreen(AccountSettingActivity account, int entry, String phone) {
        click(account, entry);
        UpdatePhoneActivity sms = follow(account, UpdatePhoneActivity.class);
        assertEquals(phone, ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());
        // Counted before the tap, so only a newly printed code ends the wait.
        int printed = BackendServer.printedCodes().size();
        click(sms, R.id.tv_send_code);
        waitFor("the printed code", () -> BackendServer.printedCodes().size() > printed);
        type(sms, R.id.et_code, BackendServer.lastCode(phone));
        click(sms, R.id.btn_submit);
        // Submitting a code finishes the SMS screen at once, before any answer.
        assertTrue(sms.isFinishing());
        return follow(sms, UpdateLoginPwdActivity.class);
    }

    private static String messageConfig(String token, String field) {
        return call(token, "msg", "getMessageConfig", Map.of()).getAsJsonObject("result").get(field).getAsString();
    }

    /**
     * Waits until no request is out and every answer has been shown. A settings screen shows its
     * cached values and then the server's, so a tap before an earlier answer lands is undone by it.
     */
    private static void settle() {
        // Checks twice: idle can show answers that start new requests, and the second check makes
        // sure none are running afterwards.
        waitFor("the answers", () -> {
            if (HttpUtil.getOkHttpClient().dispatcher().runningCallsCount() != 0) return false;
            idle();
            return HttpUtil.getOkHttpClient().dispatcher().runningCallsCount() == 0;
        });
    }

    /** How many users another user's search for the text finds. */
    private static int found(String token, String content) {
        return call(token, "user", "search", Map.of("content", content)).getAsJsonObject("result").getAsJsonArray("data").size();
    }

    /**
     * Only the rows currently laid out are searched; a row that is not on screen fails the test.
     */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textView(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static WebView webView(Activity activity) {
        WebView view = find(activity.getWindow().getDecorView(), WebView.class);
        assertNotNull("no web view", view);
        return view;
    }

    private static TextView textView(View root, String text) {
        // contentEquals compares the CharSequence as it stands, so styled text matches as well;
        // the search is depth-first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // The same depth-first walk as textView, matching by class instead of by text.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private File image(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A real 8×8 PNG in the cache directory, so the upload reads actual bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Answers the picker the activity started last, as LQRImagePicker does. */
    private void pick(Activity activity, File file) {
        // Takes the newest started-for-result intent; a test fails here if no picker was opened.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker started", started);
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(file.getAbsolutePath()));
        // Delivers the result as if the picker returned a list of one ImageItem with the file's
        // path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        idle();
    }

    /** The address Glide was asked to show in the view. */
    private static String loadedUrl(ImageView view) throws Exception {
        // Glide keeps its request in the view's tag; its private model field holds the address
        // that was asked for.
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertNotNull("nothing loaded", request);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        // String.valueOf turns a null model into "null" instead of throwing.
        return String.valueOf(model.get(request));
    }
}
