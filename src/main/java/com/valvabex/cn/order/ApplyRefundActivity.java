/*
 * Lets the user fill in a refund request for an order passed in through the "orderInfo" intent
 * extra. It lists the order's goods, shows their summed price as the refund amount, and collects a
 * refund type, a reason, free text and images. Clicks on the type, reason and submit views go
 * through onClick to two dialogs that are built on first use and then reused, and to submit.
 * Images come from a permission-gated picker launched with request code 11, and onActivityResult
 * appends the result to mImagePathList. MyAdapter holds that same list, so each change to it is
 * followed by notifyDataSetChanged, and onCreate must build the views before initData fills them.
 */
package com.valvabex.cn.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.MyAbstractPickerBean;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.pickerview.wheel.CommonPickerDialog;
import com.tg.component.utils.LogUtils;
import com.tg.component.views.RoundImageView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.OrderGoodsBean;
import com.valvabex.cn.bean.OrderListBean;
import com.valvabex.cn.dialog.BottomListDialog;
import com.valvabex.cn.utils.PriceUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplyRefundActivity extends BaseActivity {

    private TitleLayout mTitleLayout;
    private TextView mTvPriceTip;
    private EditText mEtContent;
    private TextView mTvContentCount;
    private RecyclerView mImageRecycler;
    private Button mBtnSubmit;
    private TextView mTvType;
    private TextView mTvReason;
    private TextView mRefundPrice;

    private RecyclerView mRecyclerView;

    /**
     * Paths of the chosen images. The same list object is handed to mAdapter, so the activity
     * edits it and the adapter reads it; the two stay in step only through notifyDataSetChanged.
     */
    private List<Object> mImagePathList = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * Built on the first showTypeDialog call and reused after that, so its data and listener are
     * set only once.
     */
    private CommonPickerDialog pickerDialog;
    /**
     * Built on the first showReasonDialog call and reused after that, in the same way as
     * pickerDialog.
     */
    private BottomListDialog bottomListDialog;
    private BaseQuickAdapter<OrderGoodsBean, BaseViewHolder> mGoodsAdapter;
    /**
     * Order read from the intent in initData; it stays null when the extra is absent, and then the
     * goods list and price views are left unfilled.
     */
    private OrderListBean.OrderInfoBean mOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        // initView must run first, because initData writes into mGoodsAdapter, which
        // initGoodsRecycler creates.
        initView();
        initData();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        mTvPriceTip = findViewById(R.id.tv_price_tip);
        mEtContent = findViewById(R.id.et_content);
        mTvContentCount = findViewById(R.id.tv_content_count);
        mImageRecycler = findViewById(R.id.image_list);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mTvType = findViewById(R.id.tv_refund_type);
        mTvReason = findViewById(R.id.tv_refund_reason);
        mRefundPrice = findViewById(R.id.tv_refund_price);
        mRecyclerView = findViewById(R.id.apply_recycler_view);

        // The activity itself receives these clicks, and onClick tells them apart by view id.
        mTvType.setOnClickListener(this);
        mTvReason.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count against a fixed "/200" label; for example, 37
                // characters give "37/200". The count is refreshed after every edit.
                mTvContentCount.setText(s.length() + "/200");
            }
        });

        initRecyclerView();

        initGoodsRecycler();
    }

    /**
     * Each goods row shows the image, name, price and quantity, and the SKU name line is always
     * cleared.
     */
    private void initGoodsRecycler() {
        mGoodsAdapter = new BaseQuickAdapter<OrderGoodsBean, BaseViewHolder>(R.layout.item_order_apply_refund) {
            @Override
            protected void convert(BaseViewHolder viewHolder, OrderGoodsBean bean) {
                ImageView mIvImg = viewHolder.findView(R.id.iv_img);
                TextView mTvName = viewHolder.findView(R.id.tv_name);
                TextView mTvSkuName = viewHolder.findView(R.id.tv_sku_name);
                TextView mTvPrice = viewHolder.findView(R.id.tv_price);
                TextView mTvSkuNumber = viewHolder.findView(R.id.tv_sku_number);

                // getGoods_image().get(0) throws when the image list is null or empty; the catch
                // lets the row render without a picture.
                try {
                    GlideUtils.loadImage(getContext(), bean.getGoods_image().get(0), mIvImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTvName.setText(bean.getGoods_name());
                mTvSkuName.setText("");
                mTvPrice.setText(PriceUtil.formatPrice(bean.getPrice(), 14, 18, 14));
                // The quantity gets an x prefix; for example, 2 gives "x2".
                mTvSkuNumber.setText("x" + bean.getNum());
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mGoodsAdapter);
    }

    private void initRecyclerView() {
        mAdapter = new MyAdapter(mImagePathList);
        // 设置 RecyclerView 的布局管理器，使用水平 LinearLayoutManager
        mImageRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        // 给 RecyclerView 设置适配器
        mImageRecycler.setAdapter(mAdapter);
        // Delete removes the tapped index and refreshes the whole list, add opens the picker, and
        // show only logs.
        mAdapter.setOnImageListener(new OnImageListener() {
            @Override
            public void onDelete(int position) {
                LogUtils.i(TAG, "===onDelete" + position);
                mImagePathList.remove(position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                LogUtils.i(TAG, "===onAdd");
                selectImage();
            }

            @Override
            public void onShow(int position) {
                LogUtils.i(TAG, "===onShow" + position);
            }
        });
    }

    /**
     * Asks for the camera and external storage management permissions together. The picker opens
     * only when every requested permission is granted, and a permanent denial shows the inherited
     * showPermissionGuideDialog instead; any other denial does nothing.
     */
    private void selectImage() {
        XXPermissions.with(getContext())
                .permission(Permission.CAMERA).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            // Single selection with request code 11, which onActivityResult
                            // matches to read the picked image.
                            ImagePicker.picker() // 启动拍摄/相册选择图片
                                    .enableMultiMode(1) // 单选
                                    .showCamera(true) // 是否需要相机
                                    .setIsCrop(false) // 不需要开启裁剪模式
                                    .pick(mActivity, 11);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showPermissionGuideDialog(1);
                        }
                    }
                });
    }

    private void initData() {
        // The cast fails for any serialized type other than OrderListBean.OrderInfoBean.
        mOrderInfo = (OrderListBean.OrderInfoBean) getIntent().getSerializableExtra("orderInfo");
        if (mOrderInfo != null) {
            mGoodsAdapter.setNewInstance(mOrderInfo.getGoods_list());

            // The total is the sum of price × quantity; an unparseable price counts as 0. For
            // example, 2 × "12.50" and 1 × "3" give 28.0.
            double totalPrice = 0;
            if (mOrderInfo.getGoods_list() != null) {
                for (OrderGoodsBean bean : mOrderInfo.getGoods_list()) {
                    double price = 0;
                    try {
                        price = Double.parseDouble(bean.getPrice());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    totalPrice = totalPrice + price * bean.getNum();
                }
            }

            // The same total feeds two views: the refund amount goes through formatPrice and the
            // tip through formatWithTwoDecimals. The shipping fee inside the tip is the fixed text
            // 0.00.
            mRefundPrice.setText(PriceUtil.formatPrice(totalPrice + ""));
            String priceStr = PriceUtil.formatWithTwoDecimals(totalPrice);
            mTvPriceTip.setText("不可修改，最多" + priceStr + "元，含发货运费0.00元");
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, and ids other than the three below pass through the switch
        // untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.tv_refund_reason:
                showReasonDialog();
                break;
            case R.id.tv_refund_type:
                showTypeDialog();
                break;
        }
    }

    /**
     * Shows a success toast and closes the screen.
     */
    private void submit() {
        if (mImagePathList != null) {
            mImagePathList.size();
        }
        ToastUtil.toast(mActivity, "申请成功");
        finish();
    }

    /**
     * <br>未收到货 仅退款</br>
     * <br>我要退货退款</br>
     */
    private void showTypeDialog() {
        // Only the first call builds the picker with its two refund types; later calls just show
        // it again.
        if (pickerDialog == null) {
            List<MyAbstractPickerBean> list = new ArrayList<>();
            list.add(new MyAbstractPickerBean("未收到货 仅退款"));
            list.add(new MyAbstractPickerBean("我要退货退款"));
            pickerDialog = CommonPickerDialog.build(getContext());
            pickerDialog.setDataSource(list);
            pickerDialog.setOnPickerResultListener(new CommonPickerDialog.OnPickerResultListener() {
                @Override
                public void onPickerResult(List result) {
                    // The first picked item is cast to MyAbstractPickerBean, the type put into the
                    // data source. A null or empty result leaves the type text unchanged.
                    if (result != null && result.size() > 0) {
                        MyAbstractPickerBean bean = (MyAbstractPickerBean) result.get(0);
                        if (bean != null) {
                            mTvType.setText(bean.text);
                        }
                    }
                }
            });
        }
        pickerDialog.show();
    }

    private void showReasonDialog() {
        // Built once with nine fixed reason strings and reused on later taps.
        if (bottomListDialog == null) {
            bottomListDialog = new BottomListDialog(mActivity);
            List<Object> list = new ArrayList<>();
            list.add("7天无理由退换货");
            list.add("不想要了");
            list.add("不喜欢 效果不好");
            list.add("质量问题");
            list.add("收到商品少件");
            list.add("商品破损或污渍");
            list.add("商家发错货");
            list.add("收到假冒产品");
            list.add("其他原因");
            bottomListDialog.setData(list);
            bottomListDialog.setOnOkCallbackListener(new BottomListDialog.OnOkCallbackListener() {
                @Override
                public void onOk(int position, Object obj) {
                    // The chosen object's toString, here the reason string itself, becomes the
                    // reason text.
                    mTvReason.setText(obj.toString());
                }
            });
        }

        bottomListDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11, from selectImage, is handled; a null intent or an empty item list
        // adds nothing.
        switch (requestCode) {
            case 11:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && images.size() > 0) {
                        // Only the first picked item is used, in line with single selection. Its
                        // path is appended and the adapter refreshed, so the new tile appears
                        // before the add tile.
                        String path = images.get(0).path;
                        mImagePathList.add(path);
                        mAdapter.notifyDataSetChanged();
                    }


                }
                break;
        }
    }

    /**
     * Shows one tile per image path, plus a trailing add tile while fewer than three paths are
     * held.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_ADD = 1;

        private List<Object> items; // 数据列表
        private OnImageListener onImageListener;

        public MyAdapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // For example, 2 paths give 3 items with the add tile at position 2, while 3 paths
            // give 3 items and no add tile.
            return items.size() >= 3 ? items.size() : items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The add tile is the slot just past the last path, and it exists only while that slot
            // index is below 3, which matches getItemCount.
            if (position == items.size() && position < 3) {
                return TYPE_ADD; // 添加按钮的类型
            }
            return TYPE_ITEM; // 普通项的类型
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ADD) {
                // 如果是添加按钮类型，加载对应的布局
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_add, parent, false);
                // BaseViewHolder serves only as a plain holder for both view types; child views
                // are looked up by id in onBindViewHolder.
                BaseViewHolder holder = new BaseViewHolder(view);
                return holder;
            }
            // 否则加载普通项的布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_delete, parent, false);
            BaseViewHolder holder = new BaseViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 根据条目类型绑定图片或添加按钮
            if (holder.getItemViewType() == TYPE_ITEM) {
                ImageView ivImg = holder.itemView.findViewById(R.id.iv_image);
                ImageView ivDelete = holder.itemView.findViewById(R.id.iv_delete);
                // Paths are held as Object, so toString yields the path string that Glide loads.
                String path = items.get(position).toString();
                GlideUtils.loadImage(getContext(), path, ivImg);
                // These lambdas capture the position from this bind. They stay correct only
                // because every list change calls notifyDataSetChanged, which rebinds all rows;
                // for example, after deleting index 0, the old index 1 tile is rebound as 0.
                ivDelete.setOnClickListener(view -> {
                    if (onImageListener != null) {
                        onImageListener.onDelete(position);
                    }
                });

                ivImg.setOnClickListener(view -> {
                    if (onImageListener != null) {
                        onImageListener.onShow(position);
                    }
                });
            } else if (holder.getItemViewType() == TYPE_ADD) {
                holder.itemView.setOnClickListener(view -> {
                    if (onImageListener != null) {
                        onImageListener.onAdd();
                    }
                });
            }
        }

        public void setOnImageListener(OnImageListener onImageListener) {
            this.onImageListener = onImageListener;
        }
    }

    /**
     * Callbacks from the image tiles: delete and show carry the tile's list index, and add carries
     * none.
     */
    interface OnImageListener {
        void onDelete(int position);

        void onAdd();

        void onShow(int position);
    }
}
