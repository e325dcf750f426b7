/*
 * Bottom-sheet dialog that lists spec values, shows the goods price and the selected value names,
 * and embeds a GoodsDetailBottomLayout that performs cart and buy with the selected SKU.
 * setGoodsInfo must be called after construction: it gives the goods to the embedded bar with type
 * 1, pre-checks the first value of each spec group, fills the list and builds the initial
 * selection. Each selection change reported by the adapter reruns updateSkuName, which rebuilds
 * the name text and the SKU id and pushes both to the embedded bar and to OnSkuCallbackListener.
 */
package com.valvabex.cn.goods.detail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.utils.DensityUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsInfoBean;
import com.valvabex.cn.bean.GoodsSkuListBean;
import com.valvabex.cn.goods.adapter.DialogSkuListAdapter;
import com.valvabex.cn.utils.PriceUtil;

import java.util.List;

/**
 * =======================================================
 * 描述:商品详情 底部弹出规格选择弹框
 * =======================================================
 */
public class GoodsSkuDialog extends Dialog {

    private ImageView mSkuClose;
    private TextView mSkuPrice;
    private TextView mSkuName;
    private RecyclerView mSkuRecycler;
    private DialogSkuListAdapter mAdapter;
    private List<GoodsSkuListBean> mSkuListList;
    private GoodsInfoBean mInfoBean;

    public GoodsSkuDialog(Context context) {
        this(context,R.style.MyBottomDialogStyle);
    }

    private GoodsSkuDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private GoodsDetailBottomLayout bottomLayout;

    /**
     * Anchors the window to the bottom and sets its width to the display width in pixels with
     * wrap-content height; taps outside and the back key both dismiss it.
     */
    private void init(){
        setContentView(R.layout.dialog_goods_sku);
        getWindow().setGravity(Gravity.BOTTOM);
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        // 宽度铺满屏幕
        float w = point.x*1.0f;
        getWindow().setLayout((int) w, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        initView();
    }

    private TextView mTvService;
    private TextView mTvCollect;
    private TextView mTvCart;
    private TextView mTvBuy;
    private void initView() {
        mSkuClose = findViewById(R.id.sku_close);
        mSkuPrice = findViewById(R.id.sku_price);
        mSkuName = findViewById(R.id.sku_name);
        mSkuRecycler = findViewById(R.id.sku_list);
        mTvService = findViewById(R.id.tv_service);
        mTvCollect = findViewById(R.id.tv_collect);
        mTvCart = findViewById(R.id.tv_cart);
        mTvBuy = findViewById(R.id.tv_buy);
        bottomLayout = findViewById(R.id.bottom_layout);

        mSkuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fixes the list height to the screen height divided by 2.3; for example, a 2300 px screen
        // gives a 1000 px list, and longer content scrolls within it.
        mSkuRecycler.getLayoutParams().height = (int) (DensityUtils.getScreenHeight(getContext())/2.3);
        mSkuRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DialogSkuListAdapter();
        mSkuRecycler.setAdapter(mAdapter);
        mAdapter.setOnSelectedSpecListener(new DialogSkuListAdapter.OnSelectedSpecListener() {
            @Override
            public void onSelected() {
                //选择规格改变
                updateSkuName();
            }
        });
        // The embedded bar gets a listener with empty bodies, so cart and buy still run inside the
        // bar, but this dialog does not react to their results.
        bottomLayout.setOnBottomCallbackListener(new GoodsDetailBottomLayout.OnBottomCallbackListener() {
            @Override
            public void onCollect() {

            }

            @Override
            public void showMultiSpecDialog() {

            }

            @Override
            public void addCart() {

            }

            @Override
            public void gotoBuy() {

            }
        });
    }

    /**
     * 商品信息
     * @param infoBean
     */
    public void setGoodsInfo(GoodsInfoBean infoBean){
        mInfoBean = infoBean;
        // Type 1 makes the embedded bar's cart and buy use the SKU id set by updateSkuName rather
        // than asking for a spec picker.
        if(bottomLayout!=null) {
            bottomLayout.setGoodsInfo(infoBean);
            bottomLayout.setType(1);
        }
        getSkuList();
    }

    private void getSkuList() {
        // Reads from mInfoBean, so it must run after the assignment in setGoodsInfo. Marking the
        // first value of each group as checked gives a default selection before the user picks
        // anything.
        mSkuListList = mInfoBean.getSpecList();
        if (mSkuListList!=null){
            for (int i = 0; i < mSkuListList.size(); i++){
                GoodsSkuListBean skuListBean = mSkuListList.get(i);
                GoodsSkuListBean.SpecBean specBean = skuListBean.getSpecValue().get(0);
                specBean.setIsCheck(1);
            }
        }
        mAdapter.setNewInstance(mSkuListList);

        bindData();
    }

    private void bindData(){
        if (mInfoBean!=null) {

            // Shows the base goods price once; updateSkuName does not change it when the selection
            // changes.
            SpannableString sp = PriceUtil.formatPrice(mInfoBean.getPrice(),20,30,22);
            mSkuPrice.setText(sp);
            updateSkuName();
        }
    }


    /**
     * 更新选择的规格
     */
    private void updateSkuName() {
        // Walks every value of every group, appending checked names followed by a space and
        // checked value ids followed by |. The last | is then cut off and the result is used as
        // the key into the goods' SKU map. Example: checked ids 12 and 34 give the key 12|34,
        // whose entry becomes the SKU id, and names red and XL give the text "red XL " after the
        // prefix.
        if (mSkuListList==null){
            return;
        }
        StringBuffer skuNameSB = new StringBuffer();
        StringBuffer skuIdSB = new StringBuffer();
        GoodsSkuListBean.SpecBean imageSpecBean=null;
        for (int i = 0; i < mSkuListList.size(); i++){
            GoodsSkuListBean specListBean = mSkuListList.get(i);
            for (int j = 0; j < specListBean.getSpecValue().size(); j++){
                GoodsSkuListBean.SpecBean specBean = specListBean.getSpecValue().get(j);
                if (specBean.getIsCheck()==1){
                    skuNameSB.append(specBean.getSpecValueName()+" ");//规格名
                    skuIdSB.append(specBean.getSpecValueId()+"|");//规格id
                    // Only a checked value from the first group is kept as the image spec for the
                    // callback; it stays null if that group has none checked, and the last one
                    // wins if it has several.
                    if (i==0){
                        imageSpecBean = specBean;
                    }
                }
            }
        }
        mSkuName.setText("已选 "+skuNameSB.toString());
        String skuIdValue = "";
        // skuIdValue stays empty when nothing is checked or when the goods have no SKU map;
        // otherwise it takes the map lookup result.
        if (skuIdSB.length()>0){
            String skuKey = skuIdSB.toString().substring(0,skuIdSB.toString().length()-1);
            if (mInfoBean!=null&&mInfoBean.getSkuList()!=null){
                skuIdValue = mInfoBean.getSkuList().get(skuKey);
            }
        }
        if (onSkuCallbackListener!=null){
            onSkuCallbackListener.checkSku(skuNameSB.toString(),imageSpecBean);
        }
        // Pushes both values into the embedded bar so that its next cart or buy tap uses this
        // selection.
        bottomLayout.setSkuName(skuNameSB.toString());
        bottomLayout.setSkuId(skuIdValue);


    }


    private OnSkuCallbackListener onSkuCallbackListener;

    public void setOnSkuCallbackListener(OnSkuCallbackListener onSkuCallbackListener){
        this.onSkuCallbackListener = onSkuCallbackListener;
    }

    public interface OnSkuCallbackListener{
        void checkSku(String skuName,GoodsSkuListBean.SpecBean imageSpecBean);
    }

}
