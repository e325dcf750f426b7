/*
 * Lays out bubble views as squares scattered at random over the view area, each keeping an edge
 * gap to bubbles already placed that falls within a set band. setAdapter builds one BubbleItem and
 * child view per adapter position and makes each click toggle the item's selected flag. onMeasure
 * measures each child, sizes its bubble and pins centre bubbles to the middle.
 * calculateChildPosition then picks random centres and tests each against the bubbles placed so
 * far with isEligibleBubble. onLayout positions child i from BubbleItem i, so the child order and
 * the item order must match.
 */
package com.tg.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.tg.component.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Desc: 气泡控件, 每一个BubbleItem实例对应一个气泡    <BR>
 */
public class BubbleLayout extends ViewGroup {



    private static final String TAG = "BubbleLayout";


    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    /**
     * 两圈之间的最小距离，默认5dp
     */
    private float minDistance;

    /**
     * 两圈之间的距离，超过这个值不显示，默认15dp
     */
    private float maxDistance;

    /**
     * 位置计算的最大尝试次数, 超过则抛出异常并重新计算
     */
    private int maxCount;

    /**
     * 一次测量中整体重新计算的最大次数, 超过则非居中气泡不再放置
     */
    private static final int MAX_RESTARTS = 10;
    /**
     * Counts restarts within the current measure pass; it is reset in onMeasure and checked
     * against MAX_RESTARTS before each recursive retry.
     */
    private int placementRestarts;

    /**
     * Source of the bubble items; null means setAdapter creates no children.
     */
    private BubbleAdapter mBubbleAdapter;


    /**
     * The distances start as 5dp and 15dp converted to pixels, then any minDistance or maxDistance
     * XML attribute overrides them. maxCount caps the number of comparisons in a whole placement
     * pass, not per bubble.
     */
    private void initView(Context context, AttributeSet attrs) {
        maxCount = 5000;
        mRandom = new Random();
        mBubbleItems = new ArrayList<>();
        mMeasuredBubbleItems = new ArrayList<>();
        minDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);

        minDistance = array.getDimension(R.styleable.BubbleLayout_minDistance, minDistance);
        maxDistance = array.getDimension(R.styleable.BubbleLayout_maxDistance, maxDistance);

        array.recycle();
    }

    /**
     * mBubbleItems holds every item in child order; mMeasuredBubbleItems holds only those placed
     * in the current pass, centre bubbles first, and new candidates are tested against it.
     */
    private List<BubbleItem> mBubbleItems;
    private List<BubbleItem> mMeasuredBubbleItems;

    private Random mRandom;

    /**
     * Rebuilds everything from the adapter: existing children and items are dropped first, then
     * each item's view is added in index order, so child i and item i are the same bubble. Passing
     * the same adapter again still rebuilds, and null leaves the layout empty.
     */
    public void setAdapter(BubbleAdapter bubbleAdapter) {
        removeAllViews();
        mBubbleItems.clear();
        if (mBubbleAdapter != bubbleAdapter) {
            this.mBubbleAdapter = bubbleAdapter;
        }
        if (this.mBubbleAdapter != null) {
            int count = this.mBubbleAdapter.getItemCount();

            for (int i = 0; i < count; i ++ ) {
                final BubbleItem bubbleItem = mBubbleAdapter.getBubbleItem(i, this);
                mBubbleItems.add(bubbleItem);
                final int itemIndex = i;
                // The listener field is read at click time, so a listener set after setAdapter
                // still gets events; itemIndex is the adapter position captured for this
                // iteration.
                bubbleItem.view.setOnClickListener(v -> {
                    bubbleItem.selected = !bubbleItem.selected;
                    if (mListener != null) {
                        mListener.onSelectionChange(itemIndex, bubbleItem.selected);
                    }
                });
                addView(bubbleItem.view);
            }
        }
    }

    /**
     * 布局计算次数统计，判断计算是否陷入死循环
     */
    private int placementAttempts;


    /**
     * 测量子View, 计算子View间的关系.....
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own measured size from the specs before the children are measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 重置
        placementAttempts = 0;
        placementRestarts = 0;
        mMeasuredBubbleItems.clear();

        // The spec sizes serve directly as the placement area; if they are 0, every non-centre
        // bubble fails the range check and is skipped.
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        Log.w(TAG, "width = " + wsize + " height = " + hsize);

        /// 测量所有的子View, 因为接下来要计算子View的间距, 即要知道子View的实际大小(测量大小)
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Relies on child i matching item i, as setAdapter arranges.
            BubbleItem bubbleItem = mBubbleItems.get(i);
            // The bubble box is a square, so a 120x80 child gets diameter 120.
            bubbleItem.diameter = Math.max(child.getMeasuredWidth(), child.getMeasuredHeight());
            // Centre bubbles enter the placed list before any random ones, so each random bubble
            // must fit the distance band around them.
            if (bubbleItem.center) {
                bubbleItem.x = wsize/2;
                bubbleItem.y = hsize/2;
                mMeasuredBubbleItems.add(bubbleItem);
            }
        }
        // Positions are only stored in the items here; onLayout applies them.
        calculateChildPosition(wsize, hsize);
    }



    /**
     * Places each non-centre bubble by random trial until isEligibleBubble accepts it. The centre
     * range keeps the whole square inside the padding. For example, wsize 1080, diameter 200 and
     * no padding give nextInt(880), so x runs from 100 to 979. A bubble whose diameter plus
     * padding is not less than the size is left unplaced. Hitting the
     * attempt limit drops all random positions and starts the whole placement over, at most
     * MAX_RESTARTS times; after that the non-centre bubbles are left unplaced.
     */
    private void calculateChildPosition(int wsize, int hsize) {
        try {
            int size = mBubbleItems.size();
            for (int i = 0; i < size; i++) {
                final BubbleItem bubbleItem = mBubbleItems.get(i);
                if (bubbleItem.center) {
                    continue;
                }
                int xRange = wsize - bubbleItem.diameter - getPaddingLeft() - getPaddingRight();
                int yRange = hsize - bubbleItem.diameter - getPaddingTop() - getPaddingBottom();
                // A skipped bubble keeps its previous x and y (0 on a new item) and is not added
                // to the placed list, so later bubbles ignore it.
                if (xRange <= 0 || yRange <= 0) {
                    continue;
                }

                // Loops until a candidate is accepted or until isEligibleBubble throws once the
                // comparison budget is spent.
                do {
                    bubbleItem.x = mRandom.nextInt(xRange)
                            + bubbleItem.diameter / 2 + getPaddingLeft();
                    bubbleItem.y = mRandom.nextInt(yRange)
                            + bubbleItem.diameter / 2 + getPaddingTop();
                } while (!isEligibleBubble(bubbleItem));

                // From here on this bubble is a reference point for every later candidate.
                mMeasuredBubbleItems.add(bubbleItem);
            }
        } catch (PerformTooMuchException e) {
            e.printStackTrace();
            // Rebuilds the placed list with only the centre bubbles, which keep their fixed middle
            // position.
            mMeasuredBubbleItems.clear();
            // 计算次数过多，清空非居中气泡的位置后重新计算
            int size = mBubbleItems.size();
            for (int i = 0; i < size; i++) {
                BubbleItem bubbleItem = mBubbleItems.get(i);
                if (bubbleItem.center) {
                    mMeasuredBubbleItems.add(bubbleItem);
                } else {
                    bubbleItem.x = 0;
                    bubbleItem.y = 0;
                }
            }

            // Post-increment means the check sees 0 through 9, so ten retries are allowed; each
            // recursive call catches its own exception.
            if (placementRestarts++ < MAX_RESTARTS) {
                calculateChildPosition(wsize, hsize);
            }
        }
    }


    // 判断气泡是否需要显示出来的逻辑实现, 需要放置点与之前已经放置好的其他气泡实例对比再确定
    private boolean isEligibleBubble(BubbleItem currentBubble) {
        // Returns true only if the candidate's edge gap is at least minDistance from every placed
        // bubble and less than maxDistance from at least one. With nothing placed yet, it returns
        // true.
        int size = mMeasuredBubbleItems.size();
        if (size == 0) {
            return true;
        }
        // Counts placed bubbles whose gap falls inside the band; one is enough to accept.
        int count = 0;
        for (int i = 0; i < size; i ++ ) {
            // The counter rises once per comparison and carries across candidates and bubbles, so
            // the limit covers the whole pass. It is zeroed before throwing so that a restart gets
            // a fresh budget.
            placementAttempts ++;
            BubbleItem bubbleItem = mMeasuredBubbleItems.get(i);

            // 两个圆心之间的直线距离减去它们的半径和即为deltaDistance
            double deltaDistance = currentBubble.distanceTo(bubbleItem);

            Log.i(TAG, "deltaDistance = " + deltaDistance + " k = " + placementAttempts);

            if (placementAttempts > maxCount) {
                placementAttempts = 0;
                throw new PerformTooMuchException(" this method has been running more than " + maxCount + " times");
            }

            if (deltaDistance < minDistance) {
                //如果小于最小距离，直接不通过。return返回false即可
                return false;
            }
            if (deltaDistance < maxDistance) {
                //如果小于最大距离，count++
                count++; //这里暂时简单判断当count>=1即可放置
            }
        }
        return count >= 1;
    }


    /**
     * Each child is laid out as a diameter-sized square centred on its item's x and y, ignoring
     * the l, t, r and b arguments. A bubble left at 0,0 with diameter 100 gets bounds from -50 to
     * 50, half off the top-left corner.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e(TAG, "changed = " + changed + " l = " + l + " t = " + t + " r = " + r + " b = " + b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i ++) {
            final View child = getChildAt(i);
            final BubbleItem bubbleItem = mBubbleItems.get(i);
            // 测量时初测算了子View的布局
            final int cl = bubbleItem.x - bubbleItem.diameter / 2;
            final int ct = bubbleItem.y - bubbleItem.diameter / 2;
            child.layout(cl, ct, cl + bubbleItem.diameter, ct + bubbleItem.diameter);
        }
    }

    /**
     * getBubbleItem must return an item whose view is set, because setAdapter attaches a click
     * listener to that view and adds it as a child.
     */
    public interface BubbleAdapter {
        int getItemCount();
        BubbleItem getBubbleItem(int i, ViewGroup parent);
    }

    /**
     * Holds one bubble's display data, centre, square size and selection flag; x, y and diameter
     * are written during measuring and read by onLayout.
     */
    public static class BubbleItem {

        private int diameter;
        private String text;
        private int normalColor;
        private int selectedColor;
        private int normalHaloColor;
        private int selectedHaloColor;

        private String id;

        private boolean center;

        /**
         * 圆心坐标x
         */
        private int x;

        /**
         * 圆心坐标y
         */
        private int y;

        /**
         * 绑定的数值
         */
        private float value;

        /**
         * Toggled on each click by the listener set in setAdapter, which then reports it to
         * OnItemSelectionChangeListener.
         */
        private boolean selected;

        private View view;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSelectedHaloColor() {
            return selectedHaloColor;
        }

        public void setSelectedHaloColor(int selectedHaloColor) {
            this.selectedHaloColor = selectedHaloColor;
        }

        public int getNormalHaloColor() {
            return normalHaloColor;
        }

        public void setNormalHaloColor(int normalHaloColor) {
            this.normalHaloColor = normalHaloColor;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public boolean isCenter() {
            return center;
        }

        public void setCenter(boolean center) {
            this.center = center;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public void setNormalColor(int normalColor) {
            this.normalColor = normalColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public void setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        /**
         * Edge gap between the two bubbles treated as circles. The diameter sum is halved with
         * integer division, so diameters 201 and 100 subtract 150, not 150.5.
         */
        public double distanceTo(BubbleItem bubbleItem) {
            double hypot = Math.sqrt((bubbleItem.x - x) * (bubbleItem.x - x) + (bubbleItem.y - y) * (bubbleItem.y - y));
            return hypot - (bubbleItem.diameter + this.diameter) / 2;
        }
    }



    /** 以下设置监听 */

    private OnItemSelectionChangeListener mListener;

    /**
     * Works before or after setAdapter, since the click handlers read this field when clicked.
     */
    public void setOnItemSelectionChangeListener(OnItemSelectionChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the adapter position and the new selected state after each toggle.
     */
    public interface OnItemSelectionChangeListener {
        void onSelectionChange(int index, boolean selected);
    }


    /**
     * Unchecked signal thrown by isEligibleBubble when the comparison budget runs out, and caught
     * in calculateChildPosition to trigger a restart.
     */
    class PerformTooMuchException extends RuntimeException {

        public PerformTooMuchException() {
            super();
        }

        public PerformTooMuchException(String detailMessage) {
            super(detailMessage);
        }
    }

}
