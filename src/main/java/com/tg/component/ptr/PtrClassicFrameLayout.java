package com.tg.component.ptr;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * Pull-to-refresh frame with ultra-ptr's classic header (arrow, text and last update time).
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    /** Where the classic header records the time of the last refresh, by key. */
    private static final String KEY_SharedPreferences = "cube_ptr_classic_last_update";

    private PtrClassicDefaultHeader mPtrClassicHeader;
    private String mLastUpdateTimeKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        // Every constructor builds the header, so getHeader and setLastUpdateTimeKey never see it
        // null.
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new PtrClassicDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
    }

    public PtrClassicDefaultHeader getHeader() {
        return mPtrClassicHeader;
    }

    public void setLastUpdateTimeKey(String key) {
        // Kept here as well, so getLastUpdateTime reads the same key the header records under.
        mLastUpdateTimeKey = key;
        mPtrClassicHeader.setLastUpdateTimeKey(key);
    }

    /**
     * Time in ms of the last completed refresh under the key, 0 when there was none.
     */
    public long getLastUpdateTime() {
        // With no key set, the preferences are not read and the result is 0.
        if (TextUtils.isEmpty(mLastUpdateTimeKey)) {
            return 0;
        }
        long time = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE)
                .getLong(mLastUpdateTimeKey, 0);
        // A negative stored value is clamped to 0, so callers only ever see 0 or a real time.
        return Math.max(time, 0);
    }
}
