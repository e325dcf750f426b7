/*
 * Binds each address record into one row of item_address_list: the checkbox shows whether the
 * record's acquiesce value equals "1", and the name, phone and combined address text fill the
 * labels, while the edit icon is only looked up here.
 */
package com.valvabex.cn.goods.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.AddressInfoBean;

public class AddressListAdapter extends BaseQuickAdapter<AddressInfoBean, BaseViewHolder> {

    public AddressListAdapter() {
        super(R.layout.item_address_list);

    }

    @Override
    protected void convert(BaseViewHolder viewHolder, AddressInfoBean bean) {
        ConstraintLayout mAddressLayout = viewHolder.findView(R.id.address_layout);
        CheckBox mAddressCb = viewHolder.findView(R.id.address_cb);
        TextView mAddressName = viewHolder.findView(R.id.address_name);
        TextView mAddressPhone = viewHolder.findView(R.id.address_phone);
        TextView mAddressAddress = viewHolder.findView(R.id.address_address);
        ImageView mAddressEdit = viewHolder.findView(R.id.address_edit);
        // Disabling the checkbox makes it display-only, so its state comes solely from the bean
        // and a tap on the row cannot change it.
        mAddressCb.setEnabled(false);
        mAddressCb.setChecked(bean.getAcquiesce().equals("1"));

        mAddressName.setText(bean.getConsignee_name());
        mAddressPhone.setText(bean.getConsignee_phone());
        // The four parts are joined with no separator, e.g. province "A", city "B", area "C" and
        // address "D" show as "ABCD".
        mAddressAddress.setText(bean.getProvince() + bean.getCity() + bean.getArea() + bean.getAddress());
    }

}
