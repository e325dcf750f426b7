/*
 * Unbinds a card once the user types a four-digit payment password on an on-screen keypad. The
 * card_code comes from the "code" extra. If the stored user profile says no payment password is
 * set, the user is sent to set one and this screen closes. Each keypad tap updates pwd and the
 * four masked slots, and the fourth digit triggers deleteCard. Success closes the screen, and
 * failure clears the entry so the user can try again.
 */
package com.valvabex.cn.activitys.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.user.UpdatePayPassActivity;
import com.valvabex.cn.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteCardActivity extends BaseActivity {


    private RecyclerView recycler;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    /**
     * Key labels in grid order; the click handler uses an item's position as its index into this
     * list.
     */
    private List<String> list = new ArrayList<>();
    private TextView pwd1;
    private TextView pwd2;
    private TextView pwd3;
    private TextView pwd4;
    private String mCode;
    /**
     * Digits typed so far, from 0 to 4 characters; emptied again after a failed request.
     */
    private String pwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlete_card);
        initView();
        initData();
        setAdapter();

    }

    private void initData() {
        mCode = getIntent().getStringExtra("code");
        UserBean userBean = GsonUtils.jsonToBean(UserPreferences.getUserInfo(), UserBean.class);
        // With no parsed profile this check is skipped and the keypad stays usable.
        if (userBean != null && userBean.getIs_payment_password().equals("N")) {
            ToastUtil.toast(mActivity, "请先设置支付密码");
            startActivity(new Intent(mActivity, UpdatePayPassActivity.class));
            finish();
        }
    }

    private void setAdapter() {
        // Keypad layout: "" is an empty slot, "-1" is the backspace key
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("");
        list.add("0");
        list.add("-1");
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.pwd_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                TextView text = helper.getView(R.id.text);
                ImageView delete_iv = helper.getView(R.id.delete_iv);
                View layout = helper.getView(R.id.layout);
                // Visibility is reset on every bind because rows are recycled. Without it, a row
                // reused from the blank or backspace key would keep its hidden layout or its shown
                // icon.
                layout.setVisibility(View.VISIBLE);
                delete_iv.setVisibility(View.INVISIBLE);
                text.setText(item);
                switch (item) {
                    case "-1":
                        delete_iv.setVisibility(View.VISIBLE);
                        text.setText("");
                        break;
                    case "":
                        layout.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
        // Three columns turn the twelve labels into four rows, with the blank slot to the left of
        // 0 and backspace to its right.
        recycler.setLayoutManager(new GridLayoutManager(mActivity, 3));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Once four digits are in, every tap, backspace included, is ignored until reset
            // empties pwd after a failed request.
            if (pwd.length() >= 4) {
                return;
            }
            String s = list.get(position);
            // Example: tapping 1, 2, backspace, 3 gives "1", "12", "1", "13". Backspace on an
            // empty entry and taps on the blank slot leave pwd unchanged.
            switch (s) {
                case "-1":
                    if (pwd.length() > 0) {
                        pwd = pwd.substring(0, pwd.length() - 1);
                    }
                    break;
                case "":
                    break;
                default:
                    pwd = pwd + s;
                    break;
            }
            // All slots are cleared first and then the first pwd.length() of them get a mask, so
            // shortening the entry also clears the trailing slots.
            pwd1.setText("");
            pwd2.setText("");
            pwd3.setText("");
            pwd4.setText("");

            switch (pwd.length()) {
                case 1:
                    pwd1.setText("*");
                    break;
                case 2:
                    pwd1.setText("*");
                    pwd2.setText("*");
                    break;
                case 3:
                    pwd1.setText("*");
                    pwd2.setText("*");
                    pwd3.setText("*");
                    break;
                case 4:
                    pwd1.setText("*");
                    pwd2.setText("*");
                    pwd3.setText("*");
                    pwd4.setText("*");
                    // The request is sent as soon as the fourth digit is shown; there is no
                    // confirm step.
                    checkPwd();
                    break;

            }


        });
    }

    /**
     * Clears the slots and the entry; the failure path of deleteCard is its only caller.
     */
    private void reset() {
        pwd1.setText("");
        pwd2.setText("");
        pwd3.setText("");
        pwd4.setText("");
        pwd = "";
    }

    private void checkPwd() {
        deleteCard();

    }

    private void initView() {
        pwd1 = findViewById(R.id.pwd_1);
        pwd2 = findViewById(R.id.pwd_2);
        pwd3 = findViewById(R.id.pwd_3);
        pwd4 = findViewById(R.id.pwd_4);
        recycler = findViewById(R.id.recycler);
    }

    private void deleteCard() {

        Map<String, Object> map = new HashMap<>();
        map.put("card_code", mCode);
        // The four digits are sent exactly as typed.
        map.put("paymentpassword", pwd);
        HttpUtil.post("wallet", "cardDlete", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object bean) {
                ToastUtil.toast(mActivity, "解绑成功");
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                // Failure clears the entry so the keypad accepts input again; no message is shown
                // here.
                reset();
            }
        });


    }
}
