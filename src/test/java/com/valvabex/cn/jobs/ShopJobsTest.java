/*
 * Robolectric end-to-end shop tests. Each test registers its own phone number, logs in, and then
 * works the app through its real screens: it taps views, fills fields, confirms dialogs and
 * follows the activities they start. Screens load their data asynchronously, so the tests call
 * waitFor before reading lists or text and idle after taps that post work. Each test checks two
 * things: what the screen shows, and the server's state as read through call() with the login
 * token. BackendServer is also used directly to credit balances and to read the verification codes
 * it prints.
 */
package com.valvabex.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.activitys.SearchActivity;
import com.valvabex.cn.activitys.user.UpdatePayPassActivity;
import com.valvabex.cn.activitys.wallet.AddBankCardActivity;
import com.valvabex.cn.activitys.wallet.CardListActivity;
import com.valvabex.cn.activitys.wallet.CardManageActivity;
import com.valvabex.cn.activitys.wallet.DeleteCardActivity;
import com.valvabex.cn.activitys.wallet.MyWalletActivity;
import com.valvabex.cn.bean.AddressInfoBean;
import com.valvabex.cn.bean.CardBean;
import com.valvabex.cn.bean.CartListBean;
import com.valvabex.cn.bean.GoodsInfoBean;
import com.valvabex.cn.goods.AddAddressActivity;
import com.valvabex.cn.goods.AddressListActivity;
import com.valvabex.cn.goods.CartListActivity;
import com.valvabex.cn.goods.CategoryListActivity;
import com.valvabex.cn.goods.CommentListActivity;
import com.valvabex.cn.goods.ConfirmOrderActivity;
import com.valvabex.cn.goods.GoodsDetailActivity;
import com.valvabex.cn.goods.PaySuccessActivity;
import com.valvabex.cn.home.MainFragment;
import com.valvabex.cn.home.MallFragment;
import com.valvabex.cn.login.LoginActivity;
import com.valvabex.cn.order.ApplyRefundActivity;
import com.valvabex.cn.order.LogisticInfoActivity;
import com.valvabex.cn.order.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Inherits register, logIn, call, idle, waitFor, follow, launch, type, click and app from AppRun;
 * every test here relies on them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends AppRun {


    // ---- helpers -------------------------------------------------------------------------

    /** LoginActivity as AppRun.logIn does, plus the socket service the main screen binds, created as Android would. */

    private static Fragment tab(MainActivity main, int tab) {
        // Switches the main screen's tab, then idles so the tab's fragment exists before it is
        // returned; without the idle, getFragment could still hand back the previous tab.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
        tabs.setCurrentTab(tab);
        idle();
        return tabs.getFragment();
    }

    /**
     * The cast is unchecked, so T is whatever the caller asks for. Because of erasure, a wrong T
     * fails later, when an element is used, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(View root, int recyclerId) {
        return (BaseQuickAdapter<T, ?>) ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
    }

    /** The view of an adapter row, laid out as the screen shows it. */
    private static View row(View root, int recyclerId, int position) {
        // Lays the list out in a 1080-wide, 20000-tall exact box so that every row of these short
        // lists gets a bound view holder. An item that is not laid out has no holder, and the
        // assert below then fails with its position.
        RecyclerView rv = root.findViewById(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Reads a TextView's current text as a String; a wrong id fails with a NullPointerException or
     * a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views inside included layouts are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns null when no toast has been shown, so comparisons are written as
     * "expected".equals(toast()).
     */
    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /**
     * Runs onResume on a screen that stays in the foreground, so the code it runs on resume is
     * exercised again after a child screen finishes; callers then wait for the refreshed data.
     */
    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /**
     * Depth-first, parent before children, so index 0 is the first matching view in layout order;
     * the root counts too when it matches.
     */
    private static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Picks the entry with the given text in the latest CommonPickerDialog and confirms it. */
    private static void pick(String value) {
        // Works on the most recently shown dialog, so the picker must have been opened just before
        // this call.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        NumberPicker wheel = views(root, NumberPicker.class).get(0);
        // Turns the first NumberPicker to the index of the given text among its displayed values.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        for (TextView t : views(root, TextView.class)) {
            // Clicks every TextView whose text equals the platform's OK string; this finds the
            // confirm button by its label instead of by id.
            if (t.getText().toString().equals(picker.getContext().getString(android.R.string.ok))) t.performClick();
        }
        idle();
    }

    private static JsonObject result(JsonObject answer) {
        // A non-zero code fails the test with the whole answer as the message; only the "result"
        // object is handed back.
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        return answer.getAsJsonObject("result");
    }

    private static JsonObject addAddress(String token, String name, String acquiesce) {
        // Adds an address straight through the server with a fixed phone and street. In these
        // tests "1" for acquiesce marks the default address and "0" a plain one.
        return result(call(token, "order", "addAddress", Map.of("consignee_name", name, "consignee_phone", "13912345678",
                "province", "北京市", "city", "北京市", "area", "海淀区", "address", "中关村大街1号", "acquiesce", acquiesce)));
    }

    private static String balance(String token) {
        // Reads the balance from the server's user info as the string the server sends, for
        // example "0.00" or "65.30".
        return result(call(token, "user", "getUserInfo", Map.of())).get("amount").getAsString();
    }

    /** Opens the goods at the given position of the mall's category page. */
    private GoodsDetailActivity openFromMall(MainActivity main, int category, int position) {
        // Waits for the three category pages, takes the chosen page's fragment and waits for its
        // two goods. It then taps a row and waits until the detail screen shows a goods name.
        MallFragment mall = (MallFragment) tab(main, MainFragment.TAB_MALL);
        ViewPager pager = mall.requireView().findViewById(R.id.viewPager);
        waitFor("the category pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Gets the page's fragment straight from the adapter instead of swiping, so pages other
        // than the current one can be read.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, category)).requireView();
        waitFor("the category page", () -> adapter(page, R.id.smart_refresh_recycler).getData().size() == 2);
        row(page, R.id.smart_refresh_recycler, position).performClick();
        GoodsDetailActivity detail = follow(main, GoodsDetailActivity.class);
        waitFor("the goods detail", () -> text(detail, R.id.tv_goods_name).length() > 0);
        return detail;
    }

    // ---- jobs ----------------------------------------------------------------------------

    /** Browse: mall pages per category, a category screen, search (hot words, recommended, results), detail, comments. */
    @Test
    public void browseMallSearchDetailAndComments() {
        // A fresh account; the phone number differs from every other test's so that this account's
        // data is its own.
        register("13800001801", "abc12345");
        MainActivity main = logIn("13800001801", "abc12345");
        MallFragment mall = (MallFragment) tab(main, MainFragment.TAB_MALL);
        View root = mall.requireView();
        ViewPager pager = root.findViewById(R.id.viewPager);
        // The mall's pager is filled from the server's categories; three pages are expected, with
        // page 1 titled as asserted below.
        waitFor("the category pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("服饰", pager.getAdapter().getPageTitle(1).toString());
        View clothes = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).requireView();
        // Page 1 lists exactly two goods, the first of them the cotton T-shirt.
        waitFor("the clothes page", () -> adapter(clothes, R.id.smart_refresh_recycler).getData().size() == 2);
        assertEquals("纯棉短袖T恤", ((GoodsInfoBean) adapter(clothes, R.id.smart_refresh_recycler).getData().get(0)).getGoodsName());
        // a tap on the strip turns the pager
        row(root, R.id.type_recyclerview, 2).performClick();
        // Lets the click's page change run before the pager position is read.
        idle();
        assertEquals(2, pager.getCurrentItem());

        // Opens a category screen directly, with the title and id extras a caller would pass; id
        // "3" is expected to list two goods.
        Intent food = new Intent(app, CategoryListActivity.class).putExtra("title", "食品").putExtra("id", "3");
        CategoryListActivity category = launch(CategoryListActivity.class, food);
        waitFor("the food list", () -> adapter(category.getWindow().getDecorView(), R.id.smart_refresh_recycler).getData().size() == 2);

        root.findViewById(R.id.search_iv).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        ViewGroup hot = search.findViewById(R.id.flexbox);
        // Both parts of the search screen load separately: the page is ready only once five
        // hot-word chips and six recommended goods are there.
        waitFor("hot words and recommendations", () -> hot.getChildCount() == 5
                && adapter(search.getWindow().getDecorView(), R.id.like_list).getData().size() == 6);
        assertEquals("耳机", text(hot.getChildAt(0), R.id.tv_name));
        // The first hot word carries the hot marker icon.
        assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.iv_hot).getVisibility());
        assertEquals("每日坚果礼盒", ((GoodsInfoBean) adapter(search.getWindow().getDecorView(), R.id.like_list).getData().get(0)).getGoodsName());
        // Enters the keyword and then sends the keyboard's search action, which is how the search
        // is started here, not by a button.
        type(search, R.id.et_search, "耳机");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.getWindow().getDecorView();
        waitFor("the results", () -> adapter(results, R.id.result_list).getData().size() == 1);
        // Once results are shown, the hot-word area is gone.
        assertEquals(View.GONE, search.findViewById(R.id.hot_layout).getVisibility());

        row(results, R.id.result_list, 0).performClick();
        GoodsDetailActivity detail = follow(search, GoodsDetailActivity.class);
        waitFor("the goods detail", () -> text(detail, R.id.tv_goods_name).equals("无线蓝牙耳机"));
        // The banner counter reads "1/2": first of two images.
        assertEquals("1/2", text(detail, R.id.tv_banner_count));
        assertEquals("2", text(detail, R.id.tv_comment_count));
        assertEquals("7天无理由退换", text(detail, R.id.tv_baoz_name));
        // The detail's SKU list holds two groups (colour and version), the same two rows the SKU
        // dialog shows in the cart test.
        assertEquals(2, adapter(detail.getWindow().getDecorView(), R.id.sku_list).getData().size());
        // Tapping a comment row, not a "more" button, is what opens the full comment list.
        row(detail.getWindow().getDecorView(), R.id.comment_list, 1).performClick();
        CommentListActivity comments = follow(detail, CommentListActivity.class);
        assertEquals("降噪效果明显。", text(row(comments.getWindow().getDecorView(), R.id.smart_refresh_recycler, 0), R.id.tv_content));
    }

    /** Cart: the SKU chosen in the dialog goes to the cart; the checked rows and their total go to the order. */
    @Test
    public void skuFromDialogToCartAndOrder() {
        register("13800001802", "abc12345");
        MainActivity main = logIn("13800001802", "abc12345");
        GoodsDetailActivity detail = openFromMall(main, 0, 0);
        // The detail screen's add-to-cart button does not add at once; it opens the SKU dialog,
        // read below as the latest dialog.
        detail.findViewById(R.id.bottom_layout).findViewById(R.id.tv_cart).performClick();
        idle();
        Dialog sku = ShadowDialog.getLatestDialog();
        assertTrue(sku.isShowing());
        View dialog = sku.getWindow().getDecorView();
        ViewGroup colours = row(dialog, R.id.sku_list, 0).findViewById(R.id.flexbox);
        // Colour chips react to a tap on their frame (fl_sku), while version chips react to their
        // name text (tv_sku_name).
        colours.getChildAt(1).findViewById(R.id.fl_sku).performClick(); // 白色
        ViewGroup versions = row(dialog, R.id.sku_list, 1).findViewById(R.id.flexbox);
        versions.getChildAt(1).findViewById(R.id.tv_sku_name).performClick(); // 降噪版
        // Choosing another chip in the same group replaces the earlier choice, so the standard
        // version is what stays selected.
        versions.getChildAt(0).findViewById(R.id.tv_sku_name).performClick(); // 标准版
        // Each chosen value is followed by a space, hence the trailing space; the detail screen
        // shows the same selection without the "已选" prefix.
        assertEquals("已选 白色 标准版 ", text(dialog, R.id.sku_name));
        assertEquals("白色 标准版 ", text(detail, R.id.sku_name));
        dialog.findViewById(R.id.bottom_layout).findViewById(R.id.tv_cart).performClick();
        // The dialog's own cart button sends the add; success is reported only through the toast.
        waitFor("the cart add", () -> "加入购物车成功".equals(toast()));

        // A second cart line, SKU 1011, is added through the server so the cart holds two lines.
        result(call(UserPreferences.getLoginToken(), "cart", "add", Map.of("skuId", "1011", "num", 1)));

        MallFragment mall = (MallFragment) tab(main, MainFragment.TAB_MALL);
        mall.requireView().findViewById(R.id.gou_iv).performClick();
        CartListActivity cart = follow(main, CartListActivity.class);
        View list = cart.getWindow().getDecorView();
        waitFor("the cart", () -> adapter(list, R.id.cart_list).getData().size() == 2);
        CartListBean.DataDTO line = (CartListBean.DataDTO) adapter(list, R.id.cart_list).getData().get(0);
        // The SKU picked in the dialog arrives as 1013 and is the first line.
        assertEquals("1013", line.getSku_id());
        assertEquals("已选：白色 标准版", text(row(list, R.id.cart_list, 0), R.id.tv_sku_name));
        row(list, R.id.cart_list, 0).findViewById(R.id.tv_add).performClick();
        row(list, R.id.cart_list, 0).findViewById(R.id.cart_cb).performClick();
        // One tap on plus makes the first line's quantity 2, and checking it gives ¥398.00, which
        // is 2 × 199.00.
        assertEquals("¥398.00", text(cart, R.id.tv_pay_money));

        // the checked row scrolled off screen still counts in the total and the order
        RecyclerView rv = list.findViewById(R.id.cart_list);
        // The viewport is shrunk to the height of one row and scrolled to the second row. That
        // pushes the first row out of layout, as the null holder below confirms.
        int rowHeight = row(list, R.id.cart_list, 1).getHeight();
        rv.scrollToPosition(1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, rowHeight);
        assertNull(rv.findViewHolderForAdapterPosition(0));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cart_cb).performClick();
        // Checking the second line adds its 199.00 to the 398.00 already counted, giving ¥597.00.
        // The off-screen row's checked state is therefore kept outside its view.
        assertEquals("¥597.00", text(cart, R.id.tv_pay_money));
        cart.findViewById(R.id.btn_submit).performClick();
        ConfirmOrderActivity confirm = follow(cart, ConfirmOrderActivity.class);
        // The confirm screen receives the same total that the cart showed.
        assertEquals("¥597.00", text(confirm, R.id.tv_money));
    }

    /** Addresses: add two (with the city picker), the later default unsets the first, edit one, pick one for the order. */
    @Test
    public void addressesAddEditDefaultAndPick() {
        register("13800001803", "abc12345");
        MainActivity main = logIn("13800001803", "abc12345");
        // The address list is reached from the "me" tab.
        tab(main, MainFragment.TAB_ME).requireView().findViewById(R.id.address_tv).performClick();
        AddressListActivity list = follow(main, AddressListActivity.class);
        View root = list.getWindow().getDecorView();
        BaseQuickAdapter<AddressInfoBean, ?> addresses = adapter(root, R.id.address_list);

        for (String name : new String[]{"张三", "李四"}) {
            // The add button lives in the list adapter's footer, not in the activity layout.
            addresses.getFooterLayout().getChildAt(0).performClick();
            AddAddressActivity add = follow(list, AddAddressActivity.class);
            type(add, R.id.et_name, name);
            type(add, R.id.et_phone, "13912345678");
            type(add, R.id.et_address, "科技园1号");
            click(add, R.id.et_area);
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            List<ListView> wheels = views(picker.getWindow().getDecorView(), ListView.class);
            // The wheels are ListViews chained province, city, district, and each click fills the
            // next wheel. The arguments are position and id, with no view passed.
            wheels.get(0).performItemClick(null, 2, 2); // 广东省
            wheels.get(1).performItemClick(null, 1, 1); // 深圳市
            wheels.get(2).performItemClick(null, 2, 2); // 南山区
            // Confirming the area picker writes the joined province, city and district into
            // et_area, as asserted next.
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("广东省深圳市南山区", text(add, R.id.et_area));
            ((android.widget.CheckBox) add.findViewById(R.id.address_cb)).setChecked(name.equals("李四"));
            click(add, R.id.btn_ok);
            // The screen closes itself after a successful save; waiting for isFinishing stands in
            // for waiting on the request.
            waitFor("the address saved", add::isFinishing);
            // The list refreshes only when it is resumed, so it is resumed after each add.
            resume(list);
        }
        waitFor("two addresses", () -> addresses.getData().size() == 2);
        // Saving the second address as default leaves the first with acquiesce "0", so only one
        // address is the default.
        assertEquals("0", addresses.getData().get(0).getAcquiesce());
        assertEquals("1", addresses.getData().get(1).getAcquiesce());
        assertEquals("南山区", addresses.getData().get(1).getArea());

        // Each row's edit button reopens the add screen filled with that address, here the first
        // one.
        row(root, R.id.address_list, 0).findViewById(R.id.address_edit).performClick();
        AddAddressActivity edit = follow(list, AddAddressActivity.class);
        assertEquals("张三", text(edit, R.id.et_name));
        type(edit, R.id.et_address, "科技园2号");
        click(edit, R.id.btn_ok);
        // An edit reports with a toast; unlike the add loop, this step waits on the toast rather
        // than on isFinishing.
        waitFor("the edit saved", () -> "修改成功".equals(toast()));
        resume(list);
        waitFor("the edited address", () -> "科技园2号".equals(addresses.getData().get(0).getAddress()));

        // the order screen starts with the default address; the list hands back another one
        ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class);
        // Without a pick, the confirm screen shows the default address, the second one added.
        waitFor("the default address", () -> text(confirm, R.id.tv_name).equals("李四"));
        click(confirm, R.id.address_layout);
        // The address row starts the list for a result. The very same intent is launched so that
        // the list runs in pick mode.
        Intent forResult = shadowOf(confirm).getNextStartedActivityForResult().intent;
        AddressListActivity pickFrom = launch(AddressListActivity.class, forResult);
        waitFor("the list", () -> adapter(pickFrom.getWindow().getDecorView(), R.id.address_list).getData().size() == 2);
        row(pickFrom.getWindow().getDecorView(), R.id.address_list, 0).performClick();
        // In pick mode, tapping a row finishes the list instead of opening anything.
        assertTrue(pickFrom.isFinishing());
        // Robolectric does not send results between activities launched separately, so the list's
        // result code and intent are handed to the confirm screen by hand.
        shadowOf(confirm).receiveResult(forResult, shadowOf(pickFrom).getResultCode(), shadowOf(pickFrom).getResultIntent());
        assertEquals("张三", text(confirm, R.id.tv_name));
        // The picked address shows as province, city, district and street joined without
        // separators.
        assertEquals("广东省深圳市南山区科技园2号", text(confirm, R.id.tv_address));
    }

    /** Pay: refused with the tip dialog while the wallet is empty (nothing ordered); paid once credited with exactly the total. */
    @Test
    public void payRefusedWhenEmptyThenPaidFromBalance() {
        // register returns the new user's record; its user_id is needed to credit the wallet
        // later.
        JsonObject me = register("13800001804", "abc12345");
        MainActivity main = logIn("13800001804", "abc12345");
        String token = UserPreferences.getLoginToken();
        // A default address through the server, so the confirm screen fills it in by itself.
        addAddress(token, "王五", "1");
        GoodsDetailActivity detail = openFromMall(main, 2, 1); // 每日坚果礼盒
        // Buy-now opens the same SKU dialog as add-to-cart; the dialog's buy button then leads to
        // the confirm screen.
        detail.findViewById(R.id.bottom_layout).findViewById(R.id.btn_buy).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ViewGroup) row(dialog, R.id.sku_list, 0).findViewById(R.id.flexbox)).getChildAt(1).findViewById(R.id.tv_sku_name).performClick(); // 30袋装, 89.90
        dialog.findViewById(R.id.bottom_layout).findViewById(R.id.btn_buy).performClick();
        ConfirmOrderActivity confirm = follow(detail, ConfirmOrderActivity.class);
        View goods = row(confirm.getWindow().getDecorView(), R.id.recyclerView, 0);
        goods.findViewById(R.id.tv_add).performClick();
        goods.findViewById(R.id.tv_add).performClick(); // 3 × 89.90, which adds up to 269.70000000000005 in double
        // Both the address and the wallet balance load asynchronously; the first submit happens
        // only once both are shown.
        waitFor("address and balance", () -> text(confirm, R.id.tv_name).equals("王五") && text(confirm, R.id.tv_yue).equals("0.00"));
        click(confirm, R.id.btn_submit);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("抱歉，您的余额不足！", text(tip.getWindow().getDecorView(), R.id.dialog_content));
        // Closing the tip dialog leaves the order unplaced: the server has no orders and the
        // balance is still 0.00.
        tip.findViewById(R.id.dialog_button).performClick();
        idle();
        assertEquals(0, result(call(token, "order", "list", Map.of("status", 0))).getAsJsonArray("data").size());
        assertEquals("0.00", balance(token));

        // Crediting exactly 269.70 checks that the payment goes through even though the double sum
        // from the plus taps is slightly above 269.70.
        BackendServer.credit(me.get("user_id").getAsString(), "269.70");
        // The balance text opens the wallet, which already shows the credited amount.
        click(confirm, R.id.tv_yue);
        MyWalletActivity wallet = follow(confirm, MyWalletActivity.class);
        waitFor("the wallet balance", () -> text(wallet, R.id.tv_amount).equals("269.70"));
        // Coming back from the wallet, the confirm screen reloads its balance on resume.
        resume(confirm);
        waitFor("the new balance", () -> text(confirm, R.id.tv_yue).equals("269.70"));
        click(confirm, R.id.btn_submit);
        // Payment is asynchronous; the success screen starts only after the server answers.
        waitFor("the order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        PaySuccessActivity paid = follow(confirm, PaySuccessActivity.class);
        JsonObject order = result(call(token, "order", "list", Map.of("status", 0))).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(order.get("order_no").getAsString(), text(paid, R.id.tv_order_no));
        assertEquals("¥269.70", text(paid, R.id.tv_amount));
        // After paying the whole total the balance is back at 0.00, both on the server and, once
        // resumed, in the wallet.
        assertEquals("0.00", balance(token));
        resume(wallet);
        waitFor("the balance after paying", () -> text(wallet, R.id.tv_amount).equals("0.00"));
    }

    /** Orders: tabs by status, logistics from the server's log, the after-sale form, receipt confirmed moves the order on. */
    @Test
    public void ordersByStatusLogisticsAfterSaleAndReceipt() {
        JsonObject me = register("13800001805", "abc12345");
        MainActivity main = logIn("13800001805", "abc12345");
        String token = UserPreferences.getLoginToken();
        String addressId = addAddress(token, "赵六", "1").get("id").getAsString();
        // 400 covers the order below, so the order is paid from the balance on creation.
        BackendServer.credit(me.get("user_id").getAsString(), "400");
        // Three of SKU 3022 and one of 2013 come to 334.70, the amount shown in the logistics and
        // refund steps.
        result(call(token, "order", "add", Map.of("address_id", addressId,
                "goods_list", List.of(Map.of("sku_id", "3022", "num", 3), Map.of("sku_id", "2013", "num", 1)))));

        Fragment mine = tab(main, MainFragment.TAB_ME);
        mine.requireView().findViewById(R.id.order_receiving).performClick();
        OrderListActivity orders = follow(main, OrderListActivity.class);
        ViewPager pager = orders.findViewById(R.id.viewPager);
        // Opening through the "receiving" entry starts the order list on page 2. Page 3 holds
        // completed orders and is empty until receipt is confirmed.
        assertEquals(2, pager.getCurrentItem());
        View receiving = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).requireView();
        View done = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).requireView();
        waitFor("the order to receive", () -> adapter(receiving, R.id.smart_refresh_recycler).getData().size() == 1);
        assertEquals(0, adapter(done, R.id.smart_refresh_recycler).getData().size());
        View card = row(receiving, R.id.smart_refresh_recycler, 0);
        assertEquals("待收货", text(card, R.id.tv_order_status));

        // On a card awaiting receipt, the left button opens logistics, the right one the
        // after-sale form and the centre one receipt confirmation.
        card.findViewById(R.id.btn_bottom_left).performClick();
        LogisticInfoActivity logistics = follow(orders, LogisticInfoActivity.class);
        View log = logistics.getWindow().getDecorView();
        waitFor("the logistics", () -> adapter(log, R.id.smart_refresh_recycler).getData().size() == 2);
        // The first logistics entry records the balance payment with the order's total.
        assertEquals("余额支付成功 ¥334.70", text(row(log, R.id.smart_refresh_recycler, 0), R.id.tv_name));

        card.findViewById(R.id.btn_bottom_right).performClick();
        ApplyRefundActivity refund = follow(orders, ApplyRefundActivity.class);
        // The refund amount is fixed at the order total, with 0.00 shipping.
        assertEquals("不可修改，最多334.70元，含发货运费0.00元", text(refund, R.id.tv_price_tip));
        click(refund, R.id.tv_refund_type);
        // The refund type is picked from the common picker dialog by its displayed text.
        pick("我要退货退款");
        assertEquals("我要退货退款", text(refund, R.id.tv_refund_type));
        click(refund, R.id.btn_submit);
        // The after-sale submit gives its toast and finishes within the same idle, so no waitFor
        // is needed.
        assertEquals("申请成功", toast());
        assertTrue(refund.isFinishing());

        card.findViewById(R.id.btn_bottom_center).performClick();
        idle();
        // Receipt needs one more confirmation in a dialog before it is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        waitFor("the receipt confirmed", () -> adapter(receiving, R.id.smart_refresh_recycler).getData().isEmpty());
        // After receipt the server reports the order with status "3".
        assertEquals("3", result(call(token, "order", "list", Map.of("status", 0))).getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString());
        // The appraise entry opens a new order list; its page 3 now holds the order as completed.
        mine.requireView().findViewById(R.id.order_appraise).performClick();
        OrderListActivity completed = follow(main, OrderListActivity.class);
        ViewPager pager3 = completed.findViewById(R.id.viewPager);
        View page3 = ((Fragment) pager3.getAdapter().instantiateItem(pager3, 3)).requireView();
        waitFor("the completed order", () -> adapter(page3, R.id.smart_refresh_recycler).getData().size() == 1);
        assertEquals("交易完成", text(row(page3, R.id.smart_refresh_recycler, 0), R.id.tv_order_status));
        // Balance left is 400 − 334.70 = 65.30.
        assertEquals("65.30", balance(token));
    }

    /**
     * Taps the on-screen keypad, one row per digit. Digits 1–9 are positions 0–8 ('4' − '1' = 3)
     * and 0 is position 10, so this helper never taps position 9.
     */
    private static void keys(DeleteCardActivity screen, String digits) {
        for (char c : digits.toCharArray()) {
            row(screen.getWindow().getDecorView(), R.id.recycler, c == '0' ? 10 : c - '1').performClick();
        }
        idle();
    }

    /** Wallet and cards: balance and records; a card bound with the printed code (a wrong one refused); unbinding needs a payment password. */
    @Test
    public void walletBindAndUnbindCard() {
        String phone = "13800001806";
        JsonObject me = register(phone, "abc12345");
        MainActivity main = logIn(phone, "abc12345");
        String token = UserPreferences.getLoginToken();
        // The credit shows up both as the balance and as a single +100.00 record.
        BackendServer.credit(me.get("user_id").getAsString(), "100");
        tab(main, MainFragment.TAB_ME).requireView().findViewById(R.id.purse).performClick();
        MyWalletActivity wallet = follow(main, MyWalletActivity.class);
        View records = wallet.getWindow().getDecorView();
        waitFor("the balance and records", () -> text(wallet, R.id.tv_amount).equals("100.00")
                && adapter(records, R.id.recycler).getData().size() == 1);
        assertEquals("+100.00", text(row(records, R.id.recycler, 0), R.id.tv_amount));

        click(wallet, R.id.tv_card_manage);
        CardManageActivity cards = follow(wallet, CardManageActivity.class);
        // The title bar's right image opens the add-card screen.
        click(cards, R.id.title_right_img);
        AddBankCardActivity add = follow(cards, AddBankCardActivity.class);
        type(add, R.id.name, "张三");
        type(add, R.id.identificationNumber, "110105800101123");
        type(add, R.id.cardNumber, "6222020200112233445");
        type(add, R.id.phoneNumber, phone);
        // The card types arrive from the server; the picker is clicked again on every poll until a
        // showing dialog proves the list has loaded.
        waitFor("the card types", () -> {
            click(add, R.id.cardType);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick("中国工商银行");
        assertEquals("中国工商银行", text(add, R.id.cardType));
        // The number of codes already printed is noted first, so the wait below ends only when a
        // new code has been sent.
        int printed = BackendServer.printedCodes().size();
        click(add, R.id.tv_send_code);
        waitFor("the code", () -> BackendServer.printedCodes().size() > printed);
        // Types a code certain to differ from the one sent: "111111" when the sent code is
        // "000000", otherwise "000000".
        type(add, R.id.code, "000000".equals(BackendServer.lastCode(phone)) ? "111111" : "000000");
        click(add, R.id.tv_buy);
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        // A wrong code gives a toast and leaves the screen open with the card unbound.
        assertFalse(add.isFinishing());
        type(add, R.id.code, BackendServer.lastCode(phone));
        click(add, R.id.tv_buy);
        waitFor("the card bound", add::isFinishing);
        resume(cards);
        View list = cards.getWindow().getDecorView();
        waitFor("the bound card", () -> adapter(list, R.id.recycler).getData().size() == 1);
        // The bound card shows its full number in the list.
        assertEquals("6222020200112233445", text(row(list, R.id.recycler, 0), R.id.code));

        // With a single card, the chooser starts with that card checked (getCheck() == 1), and
        // confirming closes it.
        CardListActivity choose = launch(CardListActivity.class);
        waitFor("the cards to choose", () -> adapter(choose.getWindow().getDecorView(), R.id.recycler).getData().size() == 1);
        assertEquals(1, ((CardBean) adapter(choose.getWindow().getDecorView(), R.id.recycler).getData().get(0)).getCheck());
        click(choose, R.id.tv_buy);
        assertTrue(choose.isFinishing());

        // no payment password yet: unbinding leads to setting one
        row(list, R.id.recycler, 0).findViewById(R.id.delete).performClick();
        DeleteCardActivity delete = follow(cards, DeleteCardActivity.class);
        // Without a payment password, the unbind screen closes at once and sends the user to set
        // one, so it is already finishing when followed.
        assertTrue(delete.isFinishing());
        UpdatePayPassActivity setPass = follow(delete, UpdatePayPassActivity.class);
        int sent = BackendServer.printedCodes().size();
        click(setPass, R.id.tv_send_code);
        waitFor("the code", () -> BackendServer.printedCodes().size() > sent);
        // Setting the password needs a fresh code as well; lastCode gives the one just printed for
        // this phone.
        type(setPass, R.id.et_code, BackendServer.lastCode(phone));
        type(setPass, R.id.et_pwd, "1234");
        type(setPass, R.id.et_pwd_confirm, "1234");
        click(setPass, R.id.btn_submit);
        waitFor("the password set", setPass::isFinishing);

        row(list, R.id.recycler, 0).findViewById(R.id.delete).performClick();
        DeleteCardActivity unbind = follow(cards, DeleteCardActivity.class);
        // A wrong password gives a toast and clears the first digit box; the server still lists
        // the card.
        keys(unbind, "4321");
        waitFor("the refusal", () -> "支付密码错误".equals(toast()));
        assertEquals("", text(unbind, R.id.pwd_1));
        assertEquals(1, result(call(token, "wallet", "getMyCardList", Map.of())).getAsJsonArray("data").size());
        // The same screen takes a second try; the right password unbinds the card and closes the
        // screen.
        keys(unbind, "1234");
        waitFor("the card unbound", unbind::isFinishing);
        assertEquals("解绑成功", toast());
        assertEquals(0, result(call(token, "wallet", "getMyCardList", Map.of())).getAsJsonArray("data").size());
    }

    /** Refusals: each shows its message and changes nothing (sold-out SKU, empty or bad address, nothing checked, no address). */
    @Test
    public void shopRefusalsShowTheirMessageAndChangeNothing() {
        // Each refusal below is checked both through its message and through the server's state.
        register("13800001807", "abc12345");
        MainActivity main = logIn("13800001807", "abc12345");
        String token = UserPreferences.getLoginToken();
        GoodsDetailActivity detail = openFromMall(main, 0, 0);
        detail.findViewById(R.id.bottom_layout).findViewById(R.id.tv_cart).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ViewGroup) row(dialog, R.id.sku_list, 0).findViewById(R.id.flexbox)).getChildAt(1).findViewById(R.id.fl_sku).performClick();
        ((ViewGroup) row(dialog, R.id.sku_list, 1).findViewById(R.id.flexbox)).getChildAt(1).findViewById(R.id.tv_sku_name).performClick();
        // The sold-out white noise-cancelling SKU gives a stock toast and leaves the cart empty.
        dialog.findViewById(R.id.bottom_layout).findViewById(R.id.tv_cart).performClick(); // 白色 降噪版: sold out
        waitFor("the refusal", () -> "库存不足".equals(toast()));
        assertEquals(0, result(call(token, "cart", "getList", Map.of())).getAsJsonArray("data").size());

        tab(main, MainFragment.TAB_ME).requireView().findViewById(R.id.address_tv).performClick();
        AddressListActivity list = follow(main, AddressListActivity.class);
        ((BaseQuickAdapter<?, ?>) adapter(list.getWindow().getDecorView(), R.id.address_list)).getFooterLayout().getChildAt(0).performClick();
        AddAddressActivity add = follow(list, AddAddressActivity.class);
        // An empty form is refused on the device, synchronously, before any request, with the name
        // prompt.
        click(add, R.id.btn_ok);
        assertEquals("请输入收货人姓名", toast());
        type(add, R.id.et_name, "张三");
        // The two-digit phone passes the device's checks. The server refuses it, which is why that
        // toast is waited for and not read at once.
        type(add, R.id.et_phone, "12");
        // Confirms the area picker with its initial selection so that only the phone is wrong.
        click(add, R.id.et_area);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        type(add, R.id.et_address, "东城区1号");
        click(add, R.id.btn_ok);
        waitFor("the server's refusal", () -> "手机号格式错误".equals(toast()));
        assertFalse(add.isFinishing());
        // The refused address is not stored.
        assertEquals(0, result(call(token, "order", "getAddress", Map.of())).getAsJsonArray("data").size());

        // A single cart line, SKU 1021, added through the server.
        result(call(token, "cart", "add", Map.of("skuId", "1021", "num", 1)));
        MallFragment mall = (MallFragment) tab(main, MainFragment.TAB_MALL);
        mall.requireView().findViewById(R.id.gou_iv).performClick();
        CartListActivity cart = follow(main, CartListActivity.class);
        waitFor("the cart", () -> adapter(cart.getWindow().getDecorView(), R.id.cart_list).getData().size() == 1);
        // Submitting with nothing checked is refused with a toast and opens nothing.
        click(cart, R.id.btn_submit);
        assertEquals("您还没有选择商品哦", toast());
        row(cart.getWindow().getDecorView(), R.id.cart_list, 0).findViewById(R.id.cart_cb).performClick();
        click(cart, R.id.btn_submit);
        ConfirmOrderActivity confirm = follow(cart, ConfirmOrderActivity.class);
        waitFor("the balance", () -> text(confirm, R.id.tv_yue).length() > 0);
        // This account has no address, so the submit is refused and no order is created.
        click(confirm, R.id.btn_submit);
        assertEquals("请选择收货地址", toast());
        assertEquals(0, result(call(token, "order", "list", Map.of("status", 0))).getAsJsonArray("data").size());

        // the refused address, corrected, is added as a new one
        type(add, R.id.et_phone, "13800001808");
        // The add screen from earlier is still open; with a valid phone it saves, and the server
        // then holds exactly one address.
        click(add, R.id.btn_ok);
        waitFor("the address saved", add::isFinishing);
        assertEquals(1, result(call(token, "order", "getAddress", Map.of())).getAsJsonArray("data").size());
    }
}
