/*
 * Runs requests through the app's shared OkHttp client, or through a bare client holding a
 * PublicParamsInterceptor, and captures each request just before it would leave. The capture works
 * by appending one last interceptor that records the request and answers 200 itself. setUp seeds
 * the preferences the interceptor reads (a login token and a not-yet-agreed privacy state), so
 * every test starts from the same user. Each signature test rebuilds the expected SignData from
 * the captured currTime and the given fields and compares it with the one the interceptor wrote.
 * The GET check confirms that the URL is left as it was and only headers are added.
 */
package com.tg.baselib.log.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.tg.baselib.BaseLibConfig;
import com.tg.commonlibrary.preferences.UserPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * What the shared client (HttpClient, PublicParamsInterceptor) does to a request before it leaves:
 * public headers, public params and the SignData MD5 over the sorted, lower-cased params + salt.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicParamsInterceptorTest {
    /**
     * Must match the salt the interceptor appends before hashing, or no expected signature below
     * can match.
     */
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";
    /**
     * Set by the recording interceptor in send during execute, and read back as soon as the call
     * returns.
     */
    private Request sent;

    @Before
    public void setUp() {
        // Both init calls need the application before any preference is written; setAgree(false)
        // is what keeps the device-id headers off in the form test.
        Context app = RuntimeEnvironment.getApplication();
        BaseLibConfig.init(app);
        UserPreferences.init(app);
        UserPreferences.setLoginToken("token-1");
        UserPreferences.setAgree(false);
    }

    /** The app's client, ending in a step that keeps the request instead of sending it. */
    private Request send(OkHttpClient base, Request request) throws Exception {
        // Added last with addInterceptor, so it runs after the client's own interceptors and sees
        // the request as they left it; it never calls proceed, so nothing is sent to port 1.
        OkHttpClient client = base.newBuilder().addInterceptor(chain -> {
            sent = chain.request();
            return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "{}")).build();
        }).build();
        // close releases the stub response; the value returned is the request captured during
        // execute.
        client.newCall(request).execute().close();
        return sent;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // A signum of 1 makes the digest read as positive, and %032x pads leading zeros, so a
        // digest starting with byte 0x0a still gives 32 hex characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    private static String bodyText(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void formPostGetsPublicParamsSignatureAndHeaders() throws Exception {
        // Taken in seconds, the unit of currTime, and before the call, so currTime must fall
        // between this reading and one taken after.
        long before = System.currentTimeMillis() / 1000;
        // The upper-case letters in "Hi There" show that lower-casing applies only to the signed
        // text: the field itself must still be sent as typed.
        RequestBody form = new FormBody.Builder().add("toId", "42").add("reason", "Hi There")
                .add("EmptyParamsKey", "x").build();
        Request request = send(HttpClient.getInstance().getOkHttpClient(),
                new Request.Builder().url("http://127.0.0.1:1/friends/add").post(form).build());

        FormBody body = (FormBody) request.body();
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        // Read into a map so the asserts don't depend on where the interceptor puts the fields it
        // adds.
        for (int i = 0; i < body.size(); i++) fields.put(body.name(i), body.value(i));
        assertEquals("42", fields.get("toId"));
        assertEquals("Hi There", fields.get("reason"));
        assertEquals("android", fields.get("platform"));
        assertFalse("the placeholder field is dropped", fields.containsKey("EmptyParamsKey"));
        long currTime = Long.parseLong(fields.get("currTime"));
        assertTrue(currTime >= before && currTime <= System.currentTimeMillis() / 1000);
        // keys sorted ignoring case, "k=v" joined by '&', salt appended, all lower-cased
        String plain = ("currTime=" + currTime + "&platform=android&reason=Hi There&toId=42" + SALT).toLowerCase();
        // Traced: the sorted keys are currTime, platform, reason and toId, with EmptyParamsKey
        // already dropped, and the whole line with the salt is lower-cased before hashing.
        assertEquals(md5(plain), fields.get("SignData"));
        // The body is rebuilt with extra fields, so the Content-Length header has to give the new
        // length.
        assertEquals(String.valueOf(body.contentLength()), request.header("Content-Length"));

        assertEquals("token-1", request.header("Authorization"));
        assertEquals("1.4.4", request.header("app-version"));
        // netType is only required to be an integer, and it may be negative.
        assertTrue(request.header("netType").matches("-?\\d+"));
        assertNull("device ids only after the user agreed", request.header("deviceNumber"));
    }

    @Test
    public void jsonIsSignedOnlyWhenAskedAndGetOnlyGetsHeaders() throws Exception {
        MediaType json = MediaType.parse("application/json");
        // The array and the null field check that the signed rewrite keeps JSON types instead of
        // turning values into strings.
        String text = "{\"busiType\":\"user\",\"n\":1,\"ids\":[7,8],\"note\":null}";
        Request plain = send(new OkHttpClient.Builder().addInterceptor(new PublicParamsInterceptor()).build(),
                new Request.Builder().url("http://127.0.0.1:1/facade/do").post(RequestBody.create(json, text)).build());
        // With the default constructor a JSON body passes through byte for byte; only the headers
        // are added.
        assertEquals(text, bodyText(plain));
        assertEquals("token-1", plain.header("Authorization"));

        // The (false, true) instance writes currTime, platform and SignData into the JSON body.
        Request signed = send(new OkHttpClient.Builder().addInterceptor(new PublicParamsInterceptor(false, true)).build(),
                new Request.Builder().url("http://127.0.0.1:1/facade/do").post(RequestBody.create(json, text)).build());
        JSONObject out = new JSONObject(bodyText(signed));
        String currTime = out.getString("currTime");
        assertEquals(1, out.get("n"));
        assertEquals("[7,8]", out.getJSONArray("ids").toString());
        assertTrue(out.has("note") && out.isNull("note"));
        // The signed text skips the null note and uses the array's JSON text, with keys in the
        // order busiType, currTime, ids, n, platform.
        assertEquals(md5(("busiType=user&currTime=" + currTime + "&ids=[7,8]&n=1&platform=android" + SALT).toLowerCase()),
                out.getString("SignData"));

        // Agreeing switches on the device headers for the GET that follows.
        UserPreferences.setAgree(true);
        Request get = send(HttpClient.getInstance().getOkHttpClient(),
                new Request.Builder().url("http://127.0.0.1:1/friends/info?toId=7").build());
        // The GET keeps its query exactly as given: public params go only into bodies.
        assertEquals("http://127.0.0.1:1/friends/info?toId=7", get.url().toString());
        assertEquals("token-1", get.header("Authorization"));
        assertEquals(Build.MODEL, get.header("device-model"));
        // The device number is a 32-character value once the user has agreed.
        assertEquals(32, get.header("deviceNumber").length());
    }
}
