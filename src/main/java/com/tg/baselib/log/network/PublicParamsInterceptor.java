/*
 * Rewrites each outgoing OkHttp request: intercept runs transferRequest, which rebuilds a POST
 * body with the public params currTime and platform plus an MD5 signature under SignData, then
 * addHeaders adds the public headers, and the response comes back unchanged. Form bodies are
 * always signed; multipart and other bodies only when the matching constructor flag is on,
 * otherwise they pass through as they are. Each body handler merges the body's own fields into a
 * fresh getPublicParams map and hands that map to signParams.
 */
package com.tg.baselib.log.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.log.LogHelper;
import com.tg.baselib.log.network.gson.GsonFactory;
import com.tg.baselib.utils.BaseConstant;
import com.tg.baselib.utils.GlobalStateMgr;
import com.tg.baselib.utils.MD5;
import com.tg.baselib.utils.NetWorkUtils;
import com.tg.baselib.utils.PublicParameterUtils;
import com.tg.commonlibrary.preferences.UserPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class PublicParamsInterceptor implements Interceptor {
    private static final String TAG = "PublicParamsInterceptor";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String SIGN_DATA = "SignData";
    private static final String JSON = "application/json";
    /**
     * Whether multipart bodies are rebuilt and signed; when false they are sent untouched.
     */
    private final boolean mMulti;
    /**
     * Whether POST bodies that are neither form nor multipart are parsed as JSON and signed; when
     * false they are sent untouched.
     */
    private final boolean mJson;

    /**
     * Default: only form bodies get the public params and a signature.
     */
    public PublicParamsInterceptor() {
        this(false, false);//默认
    }

    public PublicParamsInterceptor(boolean multi, boolean json) {
        mMulti = multi;
        mJson = json;
    }

    /**
     * Sorts the keys ignoring case, joins each as key=value with '&', drops the last '&', appends
     * the fixed salt, lowercases the whole string and returns its MD5 hex. E.g. {platform:
     * android, currTime: 123} becomes currtime=123&platform=android followed by the salt; null or
     * empty keys are skipped and a null value signs as empty.
     */
    public static String signParams(Request request, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        String[] keyArray = new String[params.size()];
        params.keySet().toArray(keyArray);
        Arrays.sort(keyArray, (s1, s2) -> {
            return s1.compareToIgnoreCase(s2);
        });

        for (String key : keyArray) {
            if (key == null || key.length() == 0) continue;
            String value = params.get(key);
            if (value == null) value = "";
            if (isNotNeedToSign(request, key)) continue;
            sb.append(key).append("=")
                    .append(value).append("&");
        }
        // If every key was skipped sb is empty and only the salt is signed.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        sb.append("SIGN_SALT_PLACEHOLDER");
        // Lowercasing after joining makes the signature ignore case in keys and values alike, e.g.
        // platform=Android and platform=android sign the same.
        String beforeSign = sb.toString().toLowerCase();
        String signParams = MD5.computeMd5HexString(beforeSign);
        if (BaseLibConfig.isDebug()) {
            LogHelper.d(TAG, "before sign: " + beforeSign);
            LogHelper.d(TAG, "after  sign: " + signParams);
        }
        return signParams;
    }

    /**
     * True for the SignData key itself, so an existing signature never signs itself, and true for
     * every key when the request's encoded path is listed in EXCLUDE_PATHS; with a null request
     * only SignData is skipped.
     */
    private static boolean isNotNeedToSign(Request request, String key) {
        if (SIGN_DATA.equalsIgnoreCase(key)) return true;
        if (request != null) {
            String encodedPath = request.url().encodedPath();
            return BaseConstant.EXCLUDE_PATHS.contains(encodedPath);
        }
        return false;
    }

    //修改request，添加公共参数
    //修改response
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Rewrites the outgoing request first, sends the rewritten one down the chain, then hands
        // the response to transferResponse, which returns it as is.
        Request request = chain.request();
        request = transferRequest(request);
        Response response = chain.proceed(request);
        return transferResponse(response);
    }

    /**
     * Only POST bodies are rewritten; GET and every other method keep their request as is, yet all
     * of them get the public headers added at the end.
     */
    private Request transferRequest(Request request) throws IOException {
        String method = request.method();
        Request newRequest;
        if (GET.equals(method)) {
            newRequest = whenGetRequest(request);
        } else if (POST.equals(method)) {
            RequestBody body = request.body();
            RequestBody newBody;
            if (body instanceof FormBody) {
                newBody = whenFormBody(request, (FormBody) body);
            } else if (body instanceof MultipartBody) {
                newBody = whenMultipartBody(request, (MultipartBody) body, mMulti);
            } else {
                newBody = whenApplicationJson(request, body, mJson);
            }
            // The body was replaced, so Content-Length is reset from the new body's length instead
            // of being kept from the old one.
            long length = newBody.contentLength();
            newRequest = request.newBuilder()
                    .header("Content-Length", String.valueOf(length))
                    .post(newBody)
                    .build();
        } else {
            newRequest = whenOtherRequest(request);
        }
        return addHeaders(newRequest);
    }

    private Request whenGetRequest(Request request) {

        return request;
    }

    private Request whenOtherRequest(Request request) {
        return request;
    }

    /**
     * Rebuilds the form from scratch: public params first, then each form field overwrites a
     * same-named public param, so a field named platform replaces the public value in both the
     * body and the signature.
     */
    private FormBody whenFormBody(Request request, FormBody body) {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> publicParams = getPublicParams(BaseLibConfig.getContext());
        int size = body.size();
        for (int i = 0; i < size; i++) {
            String name = body.name(i);
            // Fields listed in EXCLUDE_FIELD are dropped from the signature and from the sent body
            // alike.
            if (BaseConstant.EXCLUDE_FIELD.contains(name)) continue;
            String value = body.value(i);
            publicParams.put(name, value);
        }
        String signParams = signParams(request, publicParams);

        // Fields come out in HashMap order, not the original form order, and SignData is always
        // added last.
        Set<Map.Entry<String, String>> entries = publicParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            builder.add(entry.getKey(), entry.getValue());
        }
        builder.add(SIGN_DATA, signParams);

        return builder.build();
    }

    /**
     * Parts whose body is a FormBody are flattened into separate form-data parts and signed; any
     * other part, such as a file, is copied as is and left out of the signature. The rebuilt body
     * is always of type multipart/form-data.
     */
    private MultipartBody whenMultipartBody(Request request, MultipartBody body, boolean multi) {
        if (multi == false) return body;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> publicParams = getPublicParams(BaseLibConfig.getContext());
        // allParams collects public and form values for signing, while publicParams stays as it is
        // so it can be appended as parts afterwards.
        Map<String, String> allParams = new HashMap<>(publicParams);
        int size = body.size();
        for (int i = 0; i < size; i++) {
            MultipartBody.Part part = body.part(i);
            RequestBody multiBody = part.body();
            if (multiBody instanceof FormBody) {
                FormBody formBody = (FormBody) multiBody;
                int formSize = formBody.size();
                for (int j = 0; j < formSize; j++) {
                    allParams.put(formBody.name(j), formBody.value(j));
                    builder.addFormDataPart(formBody.name(j), formBody.value(j));
                }
            } else {
                builder.addPart(part);
            }
        }
        for (Map.Entry<String, String> entry : publicParams.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        String signParams = signParams(request, allParams);
        builder.addFormDataPart(SIGN_DATA, signParams);
        return builder.build();
    }

    /**
     * Reads the whole body into memory, parses it as one JSON object, and signs the public params
     * together with its non-null values.
     */
    private RequestBody whenApplicationJson(Request request, RequestBody body, boolean json) {
        if (json == false) return body;
        Map<String, String> publicParams = getPublicParams(BaseLibConfig.getContext());
        JsonObject originalParams = null;
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                String requestBody = buffer.readUtf8();
                // Each value signs as its JSON text: a number as written, e.g. "1", nested data as
                // JSON.
                originalParams = GsonFactory.getDefault().fromJson(requestBody, JsonObject.class);
                // An empty body parses to null; an empty object takes its place so signing still
                // runs with just the public params.
                if (originalParams == null) originalParams = new JsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = originalParams.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    JsonElement value = entry.getValue();
                    // Null values are left out of the signature.
                    if (value.isJsonNull()) continue;
                    // A string value signs without quotes, e.g. name holding abc contributes
                    // name=abc, and a body key equal to a public param replaces that param.
                    publicParams.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String signParams = signParams(request, publicParams);
        publicParams.put(SIGN_DATA, signParams);
        // The body keeps its own values as they were, beside the public params and the signature.
        JsonObject signedBody = GsonFactory.getDefault().toJsonTree(publicParams).getAsJsonObject();
        if (originalParams != null) {
            // add replaces an existing member, so a body key such as platform overrides the public
            // value here just as it did in the signed map, keeping body and signature in step.
            for (Map.Entry<String, JsonElement> entry : originalParams.entrySet()) {
                signedBody.add(entry.getKey(), entry.getValue());
            }
        }
        // The rebuilt body is always sent as application/json, whatever media type the original
        // body declared.
        return RequestBody.create(MediaType.parse(JSON), signedBody.toString());
    }


    /**
     * Signs a map outside of any request, so the path exclusion never applies and only a SignData
     * key is skipped.
     */
    public String signParams(Map<String, String> params) {
        return signParams(null, params);
    }

    /**
     * addHeader appends, so a header the request already carries under the same name stays and the
     * public one is sent beside it.
     */
    private Request addHeaders(Request request) {
        Map<String, String> publicHeaders = getPublicHeaders(BaseLibConfig.getContext());
        Request.Builder builder = request.newBuilder();
        Set<Map.Entry<String, String>> entrySet = publicHeaders.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * 公共的请求头
     */
    public Map<String, String> getPublicHeaders(Context context) {
        // Built fresh for each request, so token and consent changes apply at once: Authorization
        // only with a non-empty login token, device id, model and OS version only after
        // UserPreferences.isAgree, app version and network type always.
        Map<String, String> headers = new HashMap<>();
        //添加token
        String loginToken = UserPreferences.getLoginToken();
        if (!TextUtils.isEmpty(loginToken)) {
            headers.put("Authorization", loginToken);
        }
        if (UserPreferences.isAgree()) {
            //设备udid
            headers.put("deviceNumber", PublicParameterUtils.getUdid(context));
            //设备型号
            headers.put("device-model", Build.MODEL);
            //设备系统版本
            headers.put("os-version", Build.VERSION.RELEASE);
        }
        //版本号
        headers.put("app-version", GlobalStateMgr.getVersionName(context));
        headers.put("netType", "" + NetWorkUtils.getNetWorkType(context));
        return headers;
    }


    //公用参数
    public Map<String, String> getPublicParams(Context context) {
        // A new mutable map on every call, since the body handlers add body fields and SignData
        // into it.
        Map<String, String> params = new HashMap<>();
        NotificationManagerCompat.from(context);
        // Unix time in whole seconds, e.g. 123456 ms gives 123.
        params.put("currTime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("platform", "android");
        return params;
    }

    private String getLanguage(Context context) {
        Resources resources = context.getResources();
        Locale locale = resources.getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase(locale);
        String country = locale.getCountry().toLowerCase(locale);
        if (TextUtils.isEmpty(country)) return language;
        return language + '_' + country;
    }

    private Response transferResponse(Response response) {

        return response;
    }

    private String string2Unicode(String string) {
        if (TextUtils.isEmpty(string)) return "";
        char[] utfBytes = string.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            if (hexB.length() <= 2) {
                hexB = "00" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        return unicodeBytes;
    }


}
