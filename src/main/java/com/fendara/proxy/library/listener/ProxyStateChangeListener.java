/*
 * Callback contract with one method per tracked status (validation, initialization and running),
 * each receiving the new boolean value.
 */
package com.fendara.proxy.library.listener;

/**
 * 代理状态变化监听器，当前有三种：有效检验，初始化，启动
 */
public interface ProxyStateChangeListener {
    void onValidationStatusChanged(boolean isValidated);
    void onInitStatusChanged(boolean initialized);
    void onStartStatusChanged(boolean running);
}
