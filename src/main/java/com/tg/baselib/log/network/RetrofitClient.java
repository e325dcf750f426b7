/*
 * Holds one Retrofit instance for BASE_URL on the shared HttpClient OkHttpClient, with RxJava 3
 * call adapters and the default Gson converter, built lazily through a holder class when get() is
 * first called. getService caches one proxy per interface, and uploadFile turns UploadParam values
 * into multipart parts, posts them through UploadService and merges byte progress from
 * UploadOnSubscribe with the reply.
 */
package com.tg.baselib.log.network;

import com.tg.baselib.log.network.gson.GsonFactory;
import com.tg.baselib.log.network.upload.UploadOnSubscribe;
import com.tg.baselib.log.network.upload.UploadParam;
import com.tg.baselib.log.network.upload.UploadRequestBody;
import com.tg.baselib.log.network.upload.UploadService;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    //公共常量
    public static final String EMPTY_PARAMS_KEY = "EmptyParamsKey";
    /**
     * Not final, but read only once when the holder builds the shared client, so a change after
     * the first get() does not reach it.
     */
    public static String BASE_URL = "http://127.0.0.1:8300";
    public static final String BASE_WSS = "ws://127.0.0.1:8878?";

    private final Retrofit mRetrofit;
    private final Map<Class, Object> mServiceMap = new HashMap<>();

    /**
     * Every instance uses HttpClient's OkHttpClient, so its interceptors apply; replies are
     * adapted to RxJava 3 types and parsed with the default Gson.
     */
    public RetrofitClient(String baseUrl) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClient.getInstance().getOkHttpClient())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getDefault()))
                .build();
    }


    public static Observable<Object> uploadFile(String url, UploadParam... params) {
        return uploadFile(url, Arrays.asList(params));
    }

    /**
     * Parts keep the order of params.
     */
    public static Observable<Object> uploadFile(String url,
                                                List<UploadParam> params) {
        UploadOnSubscribe uploadOnSubscribe = new UploadOnSubscribe();
        Observable progressObservable = Observable.create(uploadOnSubscribe);
        List<MultipartBody.Part> parts = new ArrayList<>(params.size());
        for (UploadParam param : params) {
            // Only the types string and file produce parts; any other type is ignored.
            switch (param.getType()) {
                case "string":
                    parts.add(MultipartBody.Part.createFormData(param.getName(), param.getValue()));
                    break;
                case "file":
                    // A null or missing file is skipped without error, and its size is not counted
                    // toward progress.
                    if (param.getFile() != null && param.getFile().exists()) {
                        UploadRequestBody uploadRequestBody = new UploadRequestBody(param.getFile());
                        // Each file's length adds to one total, so progress covers all files
                        // together, e.g. files of 100 and 300 bytes give a total of 400.
                        uploadOnSubscribe.addSumLength(param.getFile().length());
                        uploadRequestBody.setUploadOnSubscribe(uploadOnSubscribe);
                        MultipartBody.Part coverPart = MultipartBody.Part.createFormData(param.getName(), param.getFileName(), uploadRequestBody);
                        parts.add(coverPart);
                    }
                    break;
            }
        }
        // Goes through the shared client's UploadService, passing url on to the upload call.
        Observable uploadObservable = RetrofitClient.get().getService(UploadService.class).upload(url, parts);
        // Merged so a subscriber receives the progress emissions and the upload reply in one
        // stream, typed as Object.
        return Observable.merge(
                progressObservable,
                uploadObservable);
    }


    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static RetrofitClient get() {
        return RetrofitClientHolder.RETROFIT_CLIENT;
    }

    /**
     * Class initialization builds the client once, on the first call to get().
     */
    private static final class RetrofitClientHolder {
        private static final RetrofitClient RETROFIT_CLIENT = new RetrofitClient(getBaseUrl());
    }

    /**
     * Creates the Retrofit proxy the first time an interface is asked for and returns the cached
     * one afterwards.
     */
    public final <T> T getService(Class<T> tClass) {
        mServiceMap.get(tClass);
        Object service = mServiceMap.get(tClass);
        if (service == null) {
            service = mRetrofit.create(tClass);
            mServiceMap.put(tClass, service);
        }
        return (T) service;
    }

}
