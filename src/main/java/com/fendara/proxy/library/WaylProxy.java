/*
 * Static entry point that controls the proxy lifecycle. init stores a SharedPreferences handle and
 * builds the core service object, then starts loading the configuration. start launches the proxy
 * on a given or unspecified port. stop and clear shut it down and reset state. The lifecycle
 * methods lock on the class and read shared status codes in a_2.f, where b tracks initialization
 * (2 means done) and c tracks running (1 means running), so init must come before start.
 */
package com.fendara.proxy.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendara.proxy.library.listener.ProxyStateChangeListener;
import com.fendara.proxy.library.vo.Result;

import java.util.HashMap;
import java.util.function.Consumer;

import k.a_2;

import libXray.LibXray;

import lombok.NonNull;

import o.b_2;

import p.f_2;
import p.g_2;

/**
 * WaylProxy SDK 对外 API。
 * <p>典型使用流程：
 * <pre>
 *   // ① 初始化
 *   WaylProxy.init(context, result -> { ... });
 *
 *   // ② 启动代理（可指定端口，也可不传）
 *   WaylProxy.start(context, 10808);
 *
 *   // ③ 停止代理
 *   WaylProxy.stop();
 *
 *   // ④ 清除代理状态
 *   WaylProxy.clear();
 * </pre>
 */
public final class WaylProxy {

    /**
     * Log tag shared by every error and info message written by this class.
     */
    private static final String TAG = "WaylProxy";

    /**
     * 代理核心服务（init() 调用后赋值）
     */
    private static b_2 proxyService;

    // ==================== 初始化 ====================

    /**
     * 初始化代理 SDK，需在使用其他方法前调用一次
     *
     * @param context  应用 Context
     * @param callback 初始化结果回调
     */
    public static void init(@NonNull Context context, @NonNull Consumer<Result> callback) {
        // Locking on the class serializes init with start, stop and clear, so two threads cannot
        // both pass the initialized check below.
        synchronized (WaylProxy.class) {
            // Uses the same test as initStatus: a second call reports failure through the callback
            // instead of throwing.
            if(a_2.f.b == 2){
                String msg = "代理已经初始化，无法再次调用";
                Log.e(TAG, msg);
                callback.accept(new Result(false, null, msg));
                return;
            }

            l.a_2.a();
            // The application context keeps the preferences from being tied to a shorter-lived
            // caller context, and the handle is kept statically in g_2.a.
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences("wayl_proxy_config", Context.MODE_PRIVATE);
            g_2.a = sp;

            proxyService = new b_2(context);
            // The callback goes onto the service so that results produced after this method
            // returns can still reach the caller.
            proxyService.a = callback;

            // The configuration location comes from the service's b field and is handed to the
            // loader below.
            String configUrl = f_2.a(proxyService.b);

            // 初始化配置文件 / 服务
            n.b_2 xrayService = new n.b_2(proxyService.b);
            // Links the loader back to the service object.
            xrayService.b = proxyService;
            a_2.f.a(2);
            // The load starts while the class lock is still held, with false as its second
            // argument.
            xrayService.a(configUrl, false);
        }
    }


    /**
     * 查询代理是否已完成初始化
     *
     * @return true 表示已初始化
     */
    public static Boolean initStatus(){
       // Returns a boxed value that is true only for status 2.
       return a_2.f.b == 2;
    }

    /**
     * 启动代理服务（不指定端口）
     * <p>必须在 {@link #init(Context, Consumer)} 之后调用，否则返回失败结果。
     *
     * @param context 应用 Context
     * @return 启动结果
     */
    @NonNull
    public static Result start(@NonNull Context context) {
        synchronized (WaylProxy.class) {
            // 检验 初始化
            if(a_2.f.b == 1){
                String msg = "请先调用 init() 初始化";
                Log.e(TAG, msg);
                return new Result(false, null, msg);
            }

            // Only 2 counts as stopped, so any other value, including 1 (running, per
            // startStatus), rejects the call.
            if(a_2.f.c != 2){
                String msg = "代理已经在运行，忽略重复启动";
                Log.e(TAG, msg);
                return new Result(false, null, msg);
            }


            // Passing a null port leaves the choice of port to the service.
            return b_2.a(context.getApplicationContext(), null);

        }
    }

    /**
     * 启动代理服务（使用传入的端口）
     * <p>必须在 {@link #init(Context, Consumer)} 之后调用，否则返回失败结果。
     *
     * @param context 应用 Context
     * @param port    自定义端口号
     * @return 启动结果；若端口已被占用则返回失败
     */
    @NonNull
    public static Result start(@NonNull Context context, @NonNull Integer port) {
        synchronized (WaylProxy.class) {
            // 检验 初始化
            if(a_2.f.b == 1){
                String msg = "请先调用 init() 初始化";
                Log.e(TAG, msg);
                return new Result(false, null, msg);
            }

            // 端口号是否可以使用
            if(!f_2.a(port)){
                String msg = port + "端口号已被占用";
                Log.e(TAG, msg);
                return new Result(false, null, msg);
            }

            if(a_2.f.c != 2){
                String msg = "代理已经在运行，忽略重复启动";
                Log.e(TAG, msg);
                return new Result(false, null, msg);

            }

            // Same launch path as the no-port overload, but with the caller's port.
            return b_2.a(context.getApplicationContext(), port);

        }
    }

    // ==================== 停止 ====================

    /**
     * 停止代理服务
     * <p>如果代理未运行，则直接返回，不执行任何操作。
     */
    public static void stop() {
        synchronized (WaylProxy.class) {

            // 状态校验
            if(a_2.f.c == 2){
                String msg = "代理未运行，无需停止";
                Log.e(TAG, msg);
                return;
            }

            // 修改状态
            a_2.f.b(2);

        }

        // 停止 代理服务
        LibXray.stopXray();
        Log.i(TAG, "代理已停止");
    }

    // ==================== 清理 ====================

    /**
     * 清除代理状态：停止运行中的代理服务并重置状态
     */
    public static void clear() {
        // stop() takes the same class lock, and Java monitors are reentrant, so calling it here
        // cannot deadlock.
        synchronized (WaylProxy.class){
            // 停止代理 服务
            if(a_2.f.c == 1) stop();
            // 重置 代理 状态
            a_2.f.a();
        }

        Log.i(TAG, "代理状态已清除");
    }

    /**
     * 查询代理服务是否正在运行
     *
     * @return true 表示代理服务已启动
     */
    public static Boolean startStatus(){
        // True only for running status 1.
        return a_2.f.c == 1;
    }


    /**
     * 查询代理是否已通过校验
     *
     * @return true 表示已通过校验
     */
    public static Boolean validationStatus(){
        // True only when validation status d equals 1.
        return a_2.f.d == 1;
    }

    /**
     * 注册代理状态变化监听器
     */
    public static void addStateChangeListener(ProxyStateChangeListener listener){
        // Adding and removing both lock the listener collection itself, so the two calls cannot
        // interleave.
        synchronized (a_2.f.e) {
            a_2.f.e.add(listener);
        }
    }

    public static void removeStateChangeListener(ProxyStateChangeListener listener){
        synchronized (a_2.f.e) {
            a_2.f.e.remove(listener);
        }
    }

    /**
     * 手动获取一个可用端口
     */
    public static Result getFreePort(){
        // The port comes from o.a_2.a(). The result always reports success, with the port under
        // the key "port" in a one-entry map.
        Integer port = o.a_2.a();
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("port", port);

        return new Result(true, map, "成功");
    }


}
