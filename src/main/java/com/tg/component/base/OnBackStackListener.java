package com.tg.component.base;

/**
 * 空白fragment拦截自身返回事件监听接口
 */
public interface OnBackStackListener {

    /**
     * 空白fragment拦截触发到它的返回事件
     *
     * @return 方法执行结果拦截自身返回<tt>true</tt>，不能拦截自身返回<tt>false</tt>
     */
    boolean onBackStack();
}
