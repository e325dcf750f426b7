/*
 * Shows one product's details. On creation it binds the views and prepares the spec strip, comment
 * list and description image list. It then posts the spuId from the launching intent to the
 * "mall"/"goodsDetail" endpoint. The response is kept in mGoodsInfoBean, and bindData fills the
 * banner, texts, images, comments and bottom bar from it; when the bean or its spuId is empty, it
 * instead shows a toast and closes the page two seconds later. The spec dialog is built lazily and
 * only for multi-spec goods, and the spec row, strip items and bottom bar all open it; choosing a
 * spec in it updates the row label and the strip's check marks.
 */
package com.valvabex.cn.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.media.ImageShowActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.CommonEmptyView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsCommentBean;
import com.valvabex.cn.bean.GoodsInfoBean;
import com.valvabex.cn.bean.GoodsSkuListBean;
import com.valvabex.cn.goods.adapter.CommentListAdapter;
import com.valvabex.cn.goods.adapter.DetailImageAdapter;
import com.valvabex.cn.goods.adapter.SkuListAdapter;
import com.valvabex.cn.goods.detail.GoodsDetailBottomLayout;
import com.valvabex.cn.goods.detail.GoodsSkuDialog;
import com.valvabex.cn.utils.PriceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private NestedScrollView mScrollView;
    private Banner mGoodsBanner;
    private TextView mTvGoodsPrice;
    private TextView mTvGoodsSale;
    private TextView mTvGoodsName;
    private ConstraintLayout mSkuLayout;
    private TextView mSkuT;
    private TextView mSkuName;
    private ImageView mSkuArrow;
    private RecyclerView mSkuListView;
    private TextView mTvBaozT;
    private TextView mTvBaozName;
    private TextView mTvFahuoT;
    private TextView mTvFahuoName;
    private ConstraintLayout mCommentLayout;
    private TextView mTvComment;
    private TextView mTvCommentCount;
    private RecyclerView mCommentList;
    private TextView mTvCommentMore;
    private ConstraintLayout mDetailLayout;
    private TextView mTvDetail;
    private RecyclerView mDetailList;

    private LinearLayout mHeaderLayout;
    private View mStatusBar;
    private ImageView mIvBack;
    private TextView mBannerCount;

    /**
     * Product id sent with the detail request; initData replaces this default with the intent's
     * "spuId" extra before the request is made.
     */
    private String mSpuId = "0";
    private SkuListAdapter skuListAdapter;
    private DetailImageAdapter imageAdapter;
    private GoodsDetailBottomLayout mBottomLayout;
    private CommentListAdapter commentListAdapter;

    /**
     * Created on first need by initSkuDialog and then reused, so it keeps the goods info it was
     * given the first time.
     */
    private GoodsSkuDialog mGoodsSkuDialog;
    /**
     * Last detail response; it is null until the request succeeds, and initSkuDialog and bindData
     * both check it before use.
     */
    private GoodsInfoBean mGoodsInfoBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and the views and adapters must
        // exist before initData starts the request whose callback writes to them.
        setContentView(R.layout.activity_goods_detail);
        initView();
        initData();
    }

    private void initView() {
        mScrollView = findViewById(R.id.scrollView);
        mGoodsBanner = findViewById(R.id.goods_banner);
        mTvGoodsPrice = findViewById(R.id.tv_goods_price);
        mTvGoodsSale = findViewById(R.id.tv_goods_sale);
        mTvGoodsName = findViewById(R.id.tv_goods_name);
        mSkuLayout = findViewById(R.id.sku_layout);
        mSkuT = findViewById(R.id.sku_t);
        mSkuName = findViewById(R.id.sku_name);
        mSkuArrow = findViewById(R.id.sku_arrow);
        mSkuListView = findViewById(R.id.sku_list);
        mTvBaozT = findViewById(R.id.tv_baoz_t);
        mTvBaozName = findViewById(R.id.tv_baoz_name);
        mTvFahuoT = findViewById(R.id.tv_fahuo_t);
        mTvFahuoName = findViewById(R.id.tv_fahuo_name);
        mCommentLayout = findViewById(R.id.comment_layout);
        mTvComment = findViewById(R.id.tv_comment);
        mTvCommentCount = findViewById(R.id.tv_comment_count);
        mCommentList = findViewById(R.id.comment_list);
        mTvCommentMore = findViewById(R.id.tv_comment_more);
        mDetailLayout = findViewById(R.id.detail_layout);
        mTvDetail = findViewById(R.id.tv_detail);
        mDetailList = findViewById(R.id.detail_list);
        mHeaderLayout = findViewById(R.id.header_layout);
        mStatusBar = findViewById(R.id.status_bar);
        mIvBack = findViewById(R.id.iv_back);
        mBannerCount = findViewById(R.id.tv_banner_count);
        mBottomLayout = findViewById(R.id.bottom_layout);

        // Back, spec label, spec arrow and "more comments" all go through onClick below.
        mIvBack.setOnClickListener(this);
        mSkuName.setOnClickListener(this);
        mSkuArrow.setOnClickListener(this);
        mTvCommentMore.setOnClickListener(this);

        // The adapters are created here, before any request, so bindData can hand them data with
        // setNewInstance.
        initSkuListView();
        initCommentListView();
        initImageListView();
        initHeader();

        mBottomLayout.setOnBottomCallbackListener(new GoodsDetailBottomLayout.OnBottomCallbackListener() {
            @Override
            public void onCollect() {

            }

            @Override
            public void addCart() {

            }

            @Override
            public void gotoBuy() {

            }

            // Only this callback does work; it opens the same spec dialog as the spec row.
            @Override
            public void showMultiSpecDialog() {
                showSkuDialog();
            }
        });
    }

    private void initHeader() {
        // Sizes the placeholder view to the status bar height so the header content sits below the
        // status bar.
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity rises linearly over the first 200 px of scroll and then stays at 1; for
                // example scrollY 50 gives alpha 0.25 and a background alpha of 63 (the int of
                // 63.75), while scrollY 300 gives solid white.
                float alpha = Math.min(1, scrollY / 200f);
                mHeaderLayout.setBackgroundColor(Color.argb( (int) (255 * alpha), 255,255,255));

            }
        });
    }

    private void initBanner(List<String> bannerList) {
        // With no images the banner gets no adapter and the counter keeps its layout text.
        if (bannerList == null || bannerList.size() == 0) return;
        BannerImageAdapter<String> adapter = new BannerImageAdapter<String>(bannerList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                GlideUtils.loadImage(mActivity, data, holder.imageView);
            }
        };
        // The counter starts on the first page; onPageSelected turns the zero-based position into
        // a one-based one, so position 2 of 5 shows "3/5".
        mBannerCount.setText("1/" + bannerList.size());
        mGoodsBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mBannerCount.setText((position + 1) + "/" + bannerList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter.setDatas(bannerList);
        mGoodsBanner.setAdapter(adapter);
        
        // The viewer list is built once, in banner order, with each URL passed through
        // GlideUtils.formatUrl, so the clicked banner position indexes it directly.
        ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < bannerList.size(); i++) {
            imageItems.add(new ImageItem(GlideUtils.formatUrl(bannerList.get(i))));
        }
        mGoodsBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                ImageShowActivity.startActivity(mActivity, imageItems, position);
            }
        });
    }

    private void initSkuListView() {
        skuListAdapter = new SkuListAdapter();
        // Horizontal strip of the first spec group's values; tapping an item opens the dialog
        // instead of selecting the item in place.
        mSkuListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mSkuListView.setAdapter(skuListAdapter);
        skuListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                showSkuDialog();
            }
        });
    }

    private void initCommentListView() {
        commentListAdapter = new CommentListAdapter();
        mCommentList.setLayoutManager(new LinearLayoutManager(this));
        mCommentList.setAdapter(commentListAdapter);
        // Shown by the adapter in place of rows when the comment list is empty, 160 dp tall.
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        emptyView.setEmptyText("暂无评论");
        emptyView.setHeight(DensityUtils.dip2px(mActivity, 160));
        commentListAdapter.setEmptyView(emptyView);
        commentListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A row tap and an image tap both open the comment page with that row's comment;
                // onClick passes null for the general "more" entry.
                gotoCommentPage(commentListAdapter.getItem(position));
            }
        });
        commentListAdapter.setOnCommentCallbackListener(new CommentListAdapter.OnCommentCallbackListener() {
            @Override
            public void onImageClick(int position, GoodsCommentBean bean) {
                gotoCommentPage(bean);
            }
        });
    }

    private void gotoCommentPage(GoodsCommentBean bean) {
        Intent intent = new Intent(mActivity, CommentListActivity.class);
        intent.putExtra("commentBean", bean);
        startActivity(intent);
    }

    private void initImageListView() {
        imageAdapter = new DetailImageAdapter();
        mDetailList.setLayoutManager(new LinearLayoutManager(this));
        mDetailList.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Rebuilt on each tap from the adapter's current data and formatted the same way
                // as the banner images, so the viewer opens at the tapped index.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < imageAdapter.getData().size(); i++) {
                    list.add(GlideUtils.formatUrl(imageAdapter.getData().get(i)));
                }
                ImageShowActivity.startActivityString(mActivity, list, position);
            }
        });
    }

    private void initData() {
        // requestGoodsDetail sends whatever value this extra holds.
        mSpuId = getIntent().getStringExtra("spuId");
        requestGoodsDetail();
    }

    @Override
    public void onClick(View v) {
        // Spec label and arrow share the spec dialog; "more" opens the comment page without a
        // particular comment.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.sku_name:
            case R.id.sku_arrow:
                showSkuDialog();
                break;
            case R.id.tv_comment_more:
                gotoCommentPage(null);
                break;
        }
    }

    /**
     * Returns without building anything when there is no data or the goods has a single spec, so
     * showSkuDialog then opens nothing. The dialog is created and given the goods info only once;
     * later calls only refresh the strip.
     */
    private void initSkuDialog() {
        if (mGoodsInfoBean == null || !mGoodsInfoBean.getIsMultiSpec()) {
            return;
        }
        if (mGoodsSkuDialog == null) {
            mGoodsSkuDialog = new GoodsSkuDialog(mActivity);
            mGoodsSkuDialog.setOnSkuCallbackListener(new GoodsSkuDialog.OnSkuCallbackListener() {
                @Override
                public void checkSku(String name, GoodsSkuListBean.SpecBean bean) {
                    mSkuName.setText(name);
                    checkSkuListByImage(bean);
                }
            });
            mGoodsSkuDialog.setGoodsInfo(mGoodsInfoBean);
        }
        // Only the first spec group's values feed the strip, so with two groups such as colour and
        // size, only the colour values appear.
        if (mGoodsInfoBean.getSpecList() != null && mGoodsInfoBean.getSpecList().size() > 0) {
            List<GoodsSkuListBean.SpecBean> specValue = mGoodsInfoBean.getSpecList().get(0).getSpecValue();
            skuListAdapter.setNewInstance(specValue);
        }
    }

    /**
     * Sets the check flag to 1 on strip items whose spec value id equals the chosen one and to 0
     * on all others, then redraws the whole strip; it does nothing when the adapter or the bean is
     * null.
     */
    private void checkSkuListByImage(GoodsSkuListBean.SpecBean bean) {
        if (skuListAdapter != null && bean != null) {
            for (int i = 0; i < skuListAdapter.getData().size(); i++) {
                if (skuListAdapter.getItem(i).getSpecValueId() == bean.getSpecValueId()) {
                    skuListAdapter.getItem(i).setIsCheck(1);
                } else {
                    skuListAdapter.getItem(i).setIsCheck(0);
                }
            }
            skuListAdapter.notifyDataSetChanged();
        }
    }

    private void showSkuDialog() {
        // The first call may build the dialog; the second check covers goods with no data or a
        // single spec, where nothing is shown.
        if (mGoodsSkuDialog == null) {
            initSkuDialog();
        }
        if (mGoodsSkuDialog != null) {
            mGoodsSkuDialog.show();
        }
    }

    private void requestGoodsDetail() {
        Map<String, Object> map = new HashMap<>();
        // spuId is the only request parameter.
        map.put("spuId", mSpuId);
        HttpUtil.post("mall", "goodsDetail", map,  GoodsInfoBean.class, new HttpUtil.Responses<GoodsInfoBean>() {

            @Override
            public void onResponse(String result, GoodsInfoBean bean) {
                // The bean is stored before bindData, which reads only the field.
                mGoodsInfoBean = bean;
                bindData();
            }
            @Override
            public void onFail(int code, String error) {
            }
        });
    }

    private void bindData() {
        // A null bean or a blank spuId is handled as a delisted product: a toast, then finish
        // after 2000 ms, posted through a view so it runs on the main thread.
        if (mGoodsInfoBean == null || TextUtils.isEmpty(mGoodsInfoBean.getSpuId())) {
            ToastUtil.toast(mActivity, "商品已下架");
            mTvGoodsPrice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return;
        }
        initBanner(mGoodsInfoBean.getImageList());
        SpannableString priceStr = PriceUtil.formatPrice(mGoodsInfoBean.getPrice(), 20, 30, 22);
        mTvGoodsPrice.setText(priceStr);
        mTvGoodsSale.setText(mGoodsInfoBean.getGoodsSaleNumStr());
        mTvGoodsName.setText(mGoodsInfoBean.getGoodsName());
        mTvBaozName.setText(mGoodsInfoBean.getEnsure());
        mTvFahuoName.setText(mGoodsInfoBean.getDelivery());
        imageAdapter.setNewInstance(mGoodsInfoBean.getGoodsDescriptions());
        // The spec row is shown and the dialog prepared only for multi-spec goods; preparing it
        // also fills the strip.
        if (mGoodsInfoBean.getIsMultiSpec()) {
            mSkuLayout.setVisibility(View.VISIBLE);
            initSkuDialog();
        } else {
            mSkuLayout.setVisibility(View.GONE);
        }
        // The count shows the size of the returned list; the list and count keep their previous
        // state when the comment block or its list is null.
        if (mGoodsInfoBean.getComment() != null && mGoodsInfoBean.getComment().comments != null) {
            commentListAdapter.setNewInstance(mGoodsInfoBean.getComment().comments);
            int size = mGoodsInfoBean.getComment().comments.size();
            mTvCommentCount.setText(size + "");
            mTvCommentMore.setVisibility(size > 0 ? View.VISIBLE : View.VISIBLE);
        }
        
        // The bottom bar receives the same bean last, after the page fields are set.
        mBottomLayout.setGoodsInfo(mGoodsInfoBean);
    }
}
