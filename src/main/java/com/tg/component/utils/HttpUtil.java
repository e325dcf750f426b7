/*
 * Sends JSON "envelope" POSTs to one facade endpoint, parses each `{code, message, result}` reply
 * and delivers the outcome to callers on the main thread. The `post` overloads wrap `busiType`,
 * `actionType` and `busiData` into the envelope and hand it to `PostJson`. `PostJson` adds the
 * token, osType and deviceNo headers, records the call against its Context so `removeCall` can
 * cancel it, and drops replies whose Context is a finishing or destroyed Activity. File uploads go
 * either through `TXOssManager` (chained one by one in `uploadImages`) or as a multipart form on a
 * separately built client. Both clients share one per-host cookie map.
 */
package com.tg.component.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.baselib.log.network.HttpLoggingInterceptor;
import com.tg.baselib.log.network.RetrofitClient;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.helper.ToastUtil;
import com.tg.component.oss.TXOssManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtil {

    static final String TAG = "------HttpUtil------";
    static final String BASE_URL = RetrofitClient.BASE_URL;

    /**
     * Every `post` overload sends to this URL; it is public and not final, so reassigning it
     * redirects all later posts.
     */
    public static String HOSE_URL = BASE_URL + "/facade/do";
    private static String FILE_URL = (BASE_URL.contains("42") ? BASE_URL : "https://files.example") + "/facade/do?busiType=filesystem&actionType=download&fileid=";

    /**
     * H5 获取
     */
    public static String H5_USER_AGREEMENT = "https://web.example/user.html";
    public static String H5_PRIVACY_POLICY = "https://web.example/private.html";
    /**
     * The id is appended without URL encoding, so an id "abc" yields a URL ending in "fileid=abc".
     */
    public static String getFileUrl(String fileId){
        return FILE_URL + fileId;
    }


    private static final MediaType content_type = MediaType.parse("text/plain");


    /**
     * mMainHandler 主线程的
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static int ports = 8080;
    
    /**
     * The queue is an unbounded `LinkedBlockingQueue`, so `ThreadPoolExecutor` never grows past
     * the single core thread; extra tasks wait in the queue instead of starting a second thread.
     */
    private static ExecutorService executorService = new ThreadPoolExecutor(
            1, // 核心线程池数量，线程池会尽量保持这么多个线程数
            2,//最大线程池数量
            60, // 非核心线程数最长存活时间
            TimeUnit.SECONDS, new LinkedBlockingQueue());

    /**
     * 设置端口
     */
    public static void setPort(int port){
        HttpUtil.ports = port;
    }
    /**
     * The `post` overload without a Context reads this field, and so does the multipart upload's
     * error toast; while it is null those requests are not tracked for cancelling and show no
     * toast.
     */
    private static Context context;

    public static void setContext(Context context) {
        HttpUtil.context = context;
    }

    /**
     * After this the executor takes no new tasks, and no code in this class recreates it.
     */
    public static void shutdownNow(){
        if (executorService != null) {
            executorService.shutdownNow();
        }

    }


    /**
     * `PostJson` runs both methods on the main thread. `onFail` receives either the server's code
     * and message or `HttpCode.NET_ERROR` / `HttpCode.JSON_ERROR`.
     */
    public interface Responses<T> {
        void onResponse(String resultData, T t);

        void onFail(int code, String message);
    }
    private static OkHttpClient okHttpClient = null;

    /**
     * Builds the shared client on the first call and returns the same instance afterwards.
     * `CONNECT_TIME_OUT` and `cookieStore` are declared further down, but both are set before this
     * runs, because the method is only called after class initialization.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // local SOCKS proxy object, not applied to the client
            SocketAddress socketAddress = new InetSocketAddress("127.0.0.1",10082);
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, socketAddress);
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                            // The host's whole list is replaced rather than merged, so a later
                            // response that sets cookies for the same host discards the cookies
                            // stored earlier.
                            cookieStore.put(httpUrl.host(), list);
                            for (Cookie cookie : list) {
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                            // Lookup uses only the host, not the path, so every request to a host
                            // gets that host's last saved list. A host seen for the first time
                            // gets an empty list.
                            List<Cookie> cookies = cookieStore.get(httpUrl.host());
                            return cookies != null ? cookies : new ArrayList<>();
                        }
                    }).build();
        }
        return okHttpClient;
    }
    public static final MediaType content_json = MediaType.parse("application/json");
    private static final int CONNECT_TIME_OUT = 20;
    /**
     * Keyed by host name and shared by the client from `getOkHttpClient` and the client built in
     * the multipart `uploadFile`, so cookies set by one are sent by the other.
     */
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * 只有busiData是变的
     */
    public static <T>void post(String busiType, String actionType, Map<String, Object> datas, Class<T> clazz,Responses<T> responses){
        Map<String, Object> data = new HashMap<>();
        data.put("busiType", busiType);
        data.put("actionType", actionType);
        data.put("busiData", datas);
        PostJson(context,HOSE_URL, new Gson().toJson(data),actionType,responses,content_json, "",clazz);
    }

    /**
     * Same envelope as above, but the given Context is used for cancelling through `removeCall`,
     * for the destroyed-Activity check and for error toasts.
     */
    public static <T>void post(Context context,String busiType, String actionType, Map<String, Object> datas, Class<T> clazz,Responses<T> responses){
        Map<String, Object> data = new HashMap<>();
        data.put("busiType", busiType);
        data.put("actionType", actionType);
        data.put("busiData", datas);
        PostJson(context,HOSE_URL, new Gson().toJson(data),actionType,responses,content_json, "",clazz);
    }

    /**
     * An empty `encodeType`, which both `post` overloads pass, sends `params` as is. Otherwise the
     * body is URL-encoded, and if encoding throws, the raw text is sent instead.
     */
    private static <T> void PostJson(Context context,String urlPath, String params, String actionType, Responses<T> responses, MediaType content_type, String encodeType, Class<T> clazz) {
        String submitParams = params;
        try {
            if (!TextUtils.isEmpty(encodeType)) {
                submitParams = URLEncoder.encode(params, encodeType);
            }
        } catch (Exception e) {

        }

        RequestBody requestBody = RequestBody.create(content_type, submitParams);
        Request.Builder builder = new Request.Builder();
        try {
            // The header is added only when a token exists. An exception from the preferences is
            // swallowed, so the request still goes out without a token.
            if (UserPreferences.getLoginToken() != null) {
                builder.addHeader("token", UserPreferences.getLoginToken());
            }
        } catch (Exception e) {
        }
        builder.addHeader("osType", "android");
        builder.addHeader("deviceNo", UserPreferences.getDeviceNo());

        builder.url(urlPath);
        builder.post(requestBody);

        Request request = builder.build();

        Call call = getOkHttpClient().newCall(request);

        // Only calls with a Context are recorded; an entry leaves `callList` only through
        // `removeCall`.
        if (context != null) {
            addCall(new CallBean(call,context));
        }


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure:" + e.getMessage());

                // OkHttp runs this callback on its own thread. A call cancelled by `removeCall`
                // also arrives here, and once its Activity is finishing or destroyed no callback
                // reaches the caller.
                if (checkActivityDestroyed(context)){
                    Log.e(TAG, "onFailure: 被拦截了" );
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (responses != null) {
                            responses.onFail(HttpCode.NET_ERROR, "onFailure");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (checkActivityDestroyed(context)){
                    Log.e(TAG, "onResponse: 被拦截了" );
                    return;
                }
                try {
                    // The body can be read only once, so everything below works from this string.
                    String resultData = response.body().string();

                    final JSONObject jsonObject = new JSONObject(resultData);
                    final int code = jsonObject.getInt("code");
                    final String message = jsonObject.getString("message");
                    // An expired token posts a `LoginOutEvent` from this background thread and
                    // returns; the caller gets neither `onResponse` nor `onFail`.
                    if (code == HttpCode.TOKEN_EXPIRE) {
                        EventBus.getDefault().post(new LoginOutEvent());
                        return;
                    }

                    // Any code other than `SUCCESS` reaches the caller through `onFail` with the
                    // server's message. The same message is also toasted when a Context exists.
                    if (code != HttpCode.SUCCESS) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (responses != null) {
                                    responses.onFail(code, message);
                                }
                                if (context != null) {
                                    ToastUtil.toast(context, message);
                                }
                            }
                        });
                        return;
                    }

                    // With no listener the result is neither read nor parsed.
                    if (responses != null) {
                        String result = null;
                        if (code == HttpCode.SUCCESS) {
                            result = jsonObject.getString("result");

                            // `getString` throws when "result" is absent, and a parse failure also
                            // throws; both end in the catch below as `JSON_ERROR`.
                            final T t = GsonUtils.jsonToBean(result, clazz);

                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The first argument is the literal text "resultData", not the
                                    // response body; callers should use only the parsed object.
                                    responses.onResponse("resultData", t);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // A non-JSON body, a missing "code" or "message", or any other exception
                    // during parsing is reported as `JSON_ERROR` on the main thread.
                    e.printStackTrace();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (responses != null) {
                                responses.onFail(HttpCode.JSON_ERROR, "onResponse:Exception");
                            }
                        }
                    });

                }
            }
        });

    }


    /**
     * The OSS path passes the same storage key as both `fileId` and `fileUrl`.
     */
    public interface UploadFileResponses {
        void onResponse(String fileId, String fileUrl);

        void onFail(int code, String message);
    }

    /**
     * 上传单张 图片
     */
    public static void uploadFile(int fileType,String path, UploadFileResponses responses) {

        File file = new File(path);

        // Progress is ignored. Success and failure are relayed directly, not posted to the main
        // thread, so they run on whatever thread `TXOssManager` calls them from.
        TXOssManager.getInstance().uploadFile(fileType, file, new TXOssManager.OSSResultListener() {

            @Override
            public void onProgress(long uploadedSize) {

            }

            @Override
            public void onSuccess(String key) {
                if (responses != null) {
                    responses.onResponse(key, key);
                }

            }

            @Override
            public void onFail(String key) {
                if (responses != null) {
                    // A failed OSS upload always reports code 0, with the key as the message.
                    responses.onFail(0, key);
                }
            }
        });
    }

    /**
     * Builds a new client for each call, with BODY logging and a connect timeout of 10000 seconds;
     * it shares the static `cookieStore`. The call is not added to `callList` and has no
     * destroyed-Activity check.
     */
    public static void uploadFile(String urlPath, String path,String machineNo, UploadFileResponses responses) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .connectTimeout(10000, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        cookieStore.put(httpUrl.host(), list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies = cookieStore.get(httpUrl.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        /**
         * 构造Request
         */
        Request.Builder builder = new Request.Builder();
        Request request;


        File file = new File(path);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        // The form carries two parts, "machineNo" and "file"; the file part is sent under that
        // combined media-type string.
        multipartBuilder.addFormDataPart("machineNo", machineNo)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("video/*,image/*,audio/*"), file));

        RequestBody multipartBody = multipartBuilder.build();
        request = builder.url(urlPath)
                .post(multipartBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onError:" + e.getMessage());
                Log.i(TAG, "LocalizedMessage:" + e.getLocalizedMessage());
                Log.i(TAG, "toString:" + e.toString());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (responses != null) {
                            responses.onFail(HttpCode.NET_ERROR, "onFailure");
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String resultData = response.body().string();

                    final JSONObject jsonObject = new JSONObject(resultData);
                    final int code = jsonObject.getInt("code");
                    final String message = jsonObject.getString("message");

                    // Failure handling matches `PostJson`, except that any toast uses the static
                    // `context`.
                    if (code != HttpCode.SUCCESS) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (responses != null) {
                                    responses.onFail(code, message);
                                }
                                if (context != null) {
                                    ToastUtil.toast(context, message);
                                }
                            }
                        });
                        return;
                    }

                    if (responses != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the id is empty and the server's message is passed in
                                // the `fileUrl` slot.
                                responses.onResponse("", message);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (responses != null) {
                                responses.onFail(HttpCode.JSON_ERROR, "onResponse:Exception");
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * These static strings collect a leading-comma list while a batch is running. They are shared
     * by every batch, so a batch started while another runs appends to the same strings.
     */
    private static String fileIds = "";
    private static String fileUrls = "";

    /**
     * Uploads the paths one at a time by removing the head of the caller's list and recursing, so
     * `paths` must be mutable and ends empty on success. For example, `["a", "", "b"]` with keys
     * k1 and k2 builds ",k1", skips "", builds ",k1,k2" and delivers "k1,k2". An initially empty
     * list delivers "" and "" at once. `responses` is called without a null check.
     */
    public static void uploadImages(final int fileType, final List<String> paths, final UploadFileResponses responses) {
        if (paths.size() == 0) {
            String ids = fileIds;
            if (ids.startsWith(",")) {
                ids = ids.substring(1);
            }
            String urls = fileUrls;
            if (urls.startsWith(",")) {
                urls = urls.substring(1);
            }
            responses.onResponse(ids, urls);
            fileIds = "";
            fileUrls = "";
            return;
        }

        // Empty paths are dropped without uploading, so they add nothing to the id list.
        if (TextUtils.isEmpty(paths.get(0))) {
            paths.remove(0);
            uploadImages(fileType, paths, responses);
            return;
        }

        uploadFile(fileType, paths.get(0), new UploadFileResponses() {
            @Override
            public void onResponse(String fileId, String fileUrl) {
                fileIds = fileIds + "," + fileId;
                fileUrls = fileUrls + "," + fileUrl;


                if (paths != null) {
                    if (paths.size() > 0) {
                        paths.remove(0);
                    }
                }
                // The recursion continues from inside the upload callback, so each next upload
                // starts only after the previous one succeeds.
                uploadImages(fileType, paths, responses);
            }

            @Override
            public void onFail(int code, String message) {
                // On failure the collected ids are cleared and the paths not yet uploaded stay in
                // the caller's list.
                fileIds = "";
                fileUrls = "";
                responses.onFail(code, message);
            }
        });
    }


    /**
     * Pairs a call with the Context it was made for, so `removeCall` can find it by reference.
     */
    public static class CallBean{
        public Call call;
        public Context context;

        public CallBean(Call call, Context context) {
            this.call = call;
            this.context = context;
        }

        @Override
        public String toString() {
            return "CallBean{" +
                    "call=" + call +
                    ", context=" + context +
                    '}';
        }
    }
    /**
     * A `CopyOnWriteArrayList` iterates over a snapshot, so `removeCall` can remove entries during
     * the loop without a `ConcurrentModificationException`.
     */
    private static List<CallBean> callList = new CopyOnWriteArrayList<>();

    private static void addCall(CallBean callBean){
        callList.add(callBean);
    }
    /**
     * Matches by reference, not `equals`, and cancels every call recorded for that Context.
     * Cancelled calls then fail into `onFailure` in `PostJson`. A null Context does nothing.
     */
    public static void removeCall(Context context){
        if (context == null){
            return;
        }
        try {
            Iterator<CallBean> it = callList.iterator();
            while (it.hasNext()){
                CallBean callBean = it.next();
                if (context == callBean.context){
                    Log.i("移除请求Call====","====call:" + callBean.toString());
                    callBean.call.cancel();
                    callList.remove(callBean);
                }

            }
        }catch (Exception e){

        }


    }

    /**
     * 判断 context 是否为正在结束或已销毁的 Activity
     */
    private static boolean checkActivityDestroyed(Context context) {
        // Only an Activity can count as destroyed. An Application or other Context always lets the
        // callbacks through, as does a null one.
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            return ((Activity) context).isFinishing() || ((Activity) context).isDestroyed();
        }
        return false;
    }
}
