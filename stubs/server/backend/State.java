// Stands in for the app's backend: all its state, kept in memory (users, sessions, codes, wallet,
// offline messages, files). Callers hold the State's lock (BackendServer and Relay take it).
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class State {
    /** AppConfig.CUSTOMER_ID of the app: the customer-service account. */
    public static final String CUSTOMER_ID = "7959201935";
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;
    static final long OSS_LIFE_S = 1800;

    public static class Session {
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public final String userId;
        /** A PC client's session (osType other than android/ios); one of each kind per user. */
        public final boolean pc;

        Session(String userId, boolean pc) {
            this.userId = userId;
            this.pc = pc;
        }
    }

    public static class StoredFile {
        public final byte[] bytes;
        public final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    final SecureRandom random = new SecureRandom();
    private long nextUserId;
    private long nextSerial;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> usersByPhone = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** phone -> {code, expiry millis} */
    final Map<String, String[]> codes = new HashMap<>();
    public final Map<String, String> lastCodes = new HashMap<>();
    public final List<String> printedCodes = new ArrayList<>();
    /** Messages kept for users who were not connected, oldest first. */
    public final Map<String, List<JsonObject>> offline = new HashMap<>();
    /** batchNo -> {userId, the messages handed out in that batch} */
    final Map<String, Object[]> batches = new HashMap<>();
    /** client message id -> sender id, to route the receivers' acks back. */
    public final Map<String, String> senders = new HashMap<>();
    /** groupId -> member user ids; the relay delivers group messages to these (filled by the group actions). */
    public final Map<String, Set<String>> groupMembers = new HashMap<>();
    /** userId -> ids this user blocked; the relay rejects their messages with status "3". */
    public final Map<String, Set<String>> blacklist = new HashMap<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    /** tmp_secret_id -> {session_token, expired_time seconds} */
    final Map<String, String[]> ossCredentials = new HashMap<>();
    /** AppConfigBean fields answered by config/getConfig. */
    public final Map<String, String> config = new LinkedHashMap<>();
    public final List<Map<String, Object>> suggestions = new ArrayList<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();

    public State() {
        reset();
    }

    public void reset() {
        users.clear();
        usersByPhone.clear();
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        printedCodes.clear();
        offline.clear();
        batches.clear();
        senders.clear();
        groupMembers.clear();
        blacklist.clear();
        files.clear();
        ossCredentials.clear();
        suggestions.clear();
        parts.clear();
        nextUserId = 10000001;
        nextSerial = 1;
        config.clear();
        config.put("user_vip", "1");
        config.put("group_vip", "1");
        config.put("version_no", "1.4.4");
        config.put("new_version_no", "1.4.4");
        config.put("android_apk_url", "");
        config.put("update_strategy", "0");
        config.put("update_content", "");
        User cs = new User(CUSTOMER_ID);
        cs.name = "客服";
        users.put(cs.id, cs);
    }

    /**
     * The state of another part of the backend (friends, groups, mall ...): one instance per class,
     * made with its no-argument constructor on first use and dropped by reset().
     */
    @SuppressWarnings("unchecked")
    public <T> T part(Class<T> type) {
        return (T) parts.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A fresh number for ids (batches, records ...). */
    public long serial() {
        return nextSerial++;
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- users and sessions

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User userByPhone(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    public User addUser(String phone, String countryCode, String password) {
        User u = new User(String.valueOf(nextUserId++));
        u.phone = phone;
        u.countryCode = countryCode;
        u.passwordHash = hash(u.id, password);
        u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(u.id, u);
        usersByPhone.put(phone, u);
        return u;
    }

    public boolean passwordMatches(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(hash(u.id, password));
    }

    public void setPassword(User u, String password) {
        u.passwordHash = hash(u.id, password);
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live session of a token, or null (unknown, replaced, or its account cancelled). */
    public Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) return null;
        User u = users.get(s.userId);
        return u == null || u.cancelled() ? null : s;
    }

    /** A new session; the sessions it replaces (same user, same kind) are dropped and added to replaced. */
    public Session login(User u, boolean pc, List<Session> replaced) {
        sessions.values().removeIf(s -> {
            boolean same = s.userId.equals(u.id) && s.pc == pc;
            if (same) replaced.add(s);
            return same;
        });
        Session s = new Session(u.id, pc);
        sessions.put(s.token, s);
        return s;
    }

    public List<Session> sessionsOf(String userId) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) if (s.userId.equals(userId)) list.add(s);
        return list;
    }

    // ---- verification codes (printed where the SMS would go)

    public String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE_MS)});
        lastCodes.put(phone, code);
        String line = "[backend] verification code for " + phone + ": " + code;
        printedCodes.add(line);
        System.out.println(line);
        return code;
    }

    /** Refuses unless the code is the last one issued for the phone and still fresh; a good code is used up. */
    public void useCode(String phone, String code) {
        String[] c = phone == null ? null : codes.get(phone);
        if (c == null || code == null || !c[0].equals(code.trim())) throw new Refused("验证码错误");
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) {
            codes.remove(phone);
            throw new Refused("验证码已过期");
        }
        codes.remove(phone);
    }

    // ---- wallet

    public void credit(User u, BigDecimal amount, String title) {
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        u.amount = u.amount.add(amount);
        log(u, title, "+" + amount.toPlainString());
    }

    /** Takes the amount from the wallet, or refuses when the balance is short. */
    public void pay(User u, BigDecimal amount, String title) {
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        if (amount.signum() < 0) throw new Refused("金额错误");
        if (u.amount.compareTo(amount) < 0) throw new Refused("余额不足");
        u.amount = u.amount.subtract(amount);
        log(u, title, "-" + amount.toPlainString());
    }

    private void log(User u, String title, String amount) {
        u.walletLog.add(0, Actions.obj("title", title, "time", now(), "img", "", "amount", amount));
    }

    // ---- offline messages

    public void storeOffline(String userId, JsonObject message) {
        offline.computeIfAbsent(userId, k -> new ArrayList<>()).add(message.deepCopy());
    }

    /** Hands out up to max waiting messages, newest first, under a new batch number. */
    public Object[] offlineBatch(String userId, int max) {
        List<JsonObject> waiting = offline.getOrDefault(userId, new ArrayList<>());
        List<JsonObject> batch = new ArrayList<>();
        for (int i = waiting.size() - 1; i >= 0 && batch.size() < max; i--) batch.add(waiting.get(i));
        String batchNo = batch.isEmpty() ? "" : "B" + serial();
        if (!batch.isEmpty()) batches.put(batchNo, new Object[]{userId, batch});
        return new Object[]{batchNo, batch, waiting.size()};
    }

    /** Drops a handed-out batch from the user's waiting messages; false if the batch is not theirs. */
    @SuppressWarnings("unchecked")
    public boolean confirmBatch(String userId, String batchNo) {
        Object[] b = batches.get(batchNo);
        if (b == null || !userId.equals(b[0])) return false;
        batches.remove(batchNo);
        List<JsonObject> waiting = offline.get(userId);
        if (waiting != null) {
            Set<JsonObject> done = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
            done.addAll((List<JsonObject>) b[1]);
            waiting.removeIf(done::contains);
        }
        return true;
    }

    // ---- object store credentials

    public String[] issueOssCredential() {
        String id = "AKID" + UUID.randomUUID().toString().replace("-", "");
        String key = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        long start = System.currentTimeMillis() / 1000;
        long expires = start + OSS_LIFE_S;
        ossCredentials.put(id, new String[]{token, String.valueOf(expires)});
        return new String[]{id, key, token, String.valueOf(start), String.valueOf(expires)};
    }

    public boolean ossCredentialValid(String secretId, String token) {
        String[] c = secretId == null ? null : ossCredentials.get(secretId);
        return c != null && c[0].equals(token) && Long.parseLong(c[1]) >= System.currentTimeMillis() / 1000;
    }
}
