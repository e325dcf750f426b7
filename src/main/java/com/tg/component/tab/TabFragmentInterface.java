package com.tg.component.tab;

/**
 * Callbacks a tab fragment gets from TabFragmentActivity as pages change and back is pressed.
 */
public interface TabFragmentInterface {
    /**
     * 当拦滑动到当前Fragment时触发此逻辑
     * 
     * @param isFirstLoad 是否首次加载
     */
    public void onScrollIn(boolean isFirstLoad);

    /**
     * 当拦滑动到其他Fragment时触发此逻辑
     */
    public void onScrollOut();

    /**
     * 当拦正在滑动时触发此逻辑
     */
    public void onScrolled();

    /**
     * 当拦点击返回键时触发此逻辑
     * 
     * @return 是否处理此事件，如果处理了则为true，否则为false
     */
    public boolean onBackPressed();
}
