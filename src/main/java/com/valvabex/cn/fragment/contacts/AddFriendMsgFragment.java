/*
 * Composes and sends a friend request to one account that arrives in the launch Bundle.
 * onViewCreated reads the logged-in user and the target AccountBean, prefills the reason field
 * from the user's nickname, and wires the send button. Pressing send posts the target id and the
 * trimmed reason to the contacts service. On success it dismisses the progress dialog, finishes
 * the activity and shows a toast.
 */
package com.valvabex.cn.fragment.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tg.baselib.log.network.RetrofitClient;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.TitleBarFragmentActivity;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.views.ClearableEditText;
import com.valvabex.cn.R;
import com.valvabex.cn.apiservice.ContactsService;
import com.valvabex.cn.bean.AccountBean;

public class AddFriendMsgFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = AddFriendMsgFragment.class.getSimpleName();
    private DBUser mDBUser;
    private ClearableEditText mEtUserReason;
    public static final String EXTRA_ACCOUNT = "extra_account";
    private AccountBean mAccountBean;
    private QMUIRoundButton mHalobtnSend;

    /**
     * Packs the AccountBean as a Parcelable under EXTRA_ACCOUNT and opens this fragment in a
     * TitleBarFragmentActivity titled with the add_friend string.
     */
    public static void launch(BaseFragment fragment, AccountBean accountBean) {
        Bundle params = new Bundle();
        params.putParcelable(EXTRA_ACCOUNT, accountBean);
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getContext(),
                fragment.getContext().getString(R.string.add_friend), params,
                AddFriendMsgFragment.class);
        fragment.startActivity(intent);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_add_friend_msg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDBUser = SessionHelper.getLoginUser(getContext());
        // The fragment must be started through launch so that its arguments hold the target
        // account, which sendAddFriendMsg later reads for its id.
        mAccountBean = getArguments().getParcelable(EXTRA_ACCOUNT);

        mEtUserReason = findViewById(R.id.et_user_reason);
        mHalobtnSend = findViewById(R.id.halobtn_send);
        mHalobtnSend.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Prefills the reason with a fixed prefix followed by the logged-in user's nickname, and
        // the user may edit it before sending.
        mEtUserReason.setText("我是" + mDBUser.nickname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.halobtn_send:
                sendAddFriendMsg();
                break;
            default:
                break;

        }
    }

    private void sendAddFriendMsg() {
        // The progress dialog is shown before the request, and only the success callback below
        // dismisses it.
        showWaitingProgress();
        sendRequest(RetrofitClient.get().getService(ContactsService.class)
                        .friendsAdd(mAccountBean.id, mEtUserReason.getText().toString().trim())
                , result -> {
                    dismissProgress();
                    getActivity().finish();
                    ActivityUIHelper.toast("申请成功", getContext());
                });
    }
}
