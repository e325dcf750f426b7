// Stands in for the app's backend: one account as the backend keeps it in memory.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class User {
    public final String id;
    public final long created = System.currentTimeMillis();
    public String phone;
    public String countryCode;
    String passwordHash;
    public String name;
    public String avatar = "";
    public String background = "";
    public String sex = "0";
    public String birthday = "";
    public String educational = "";
    public String address = "";
    public String premiumNo;
    /** Checked here against what the app sends with each payment; the profile only says whether it is set. */
    public String paymentPassword;
    /** "1" once the account is cancelled. */
    public String status = "0";
    /** Wallet balance; only a test's BackendServer.credit puts money in. */
    public BigDecimal amount = new BigDecimal("0.00");
    public int vip;
    public LocalDate vipExpires;
    /** 0: friend requests need verification, 1: added at once. */
    public int friendAddAuto = 0;
    public int friendAddPhone = 1;
    public int friendAddId = 1;
    public String warn = "1", audio = "1", vibration = "1";
    public String deviceTokens;
    /** Wallet records, newest first (WalletLogBean fields). */
    public final List<Map<String, Object>> walletLog = new ArrayList<>();

    User(String id) {
        this.id = id;
    }

    /** The VIP level in force today (0 when none or expired). */
    public int vipNow() {
        return vipExpires != null && !vipExpires.isBefore(LocalDate.now()) ? vip : 0;
    }

    public boolean cancelled() {
        return "1".equals(status);
    }

    /** Refuses a payment when no payment password is set or the typed one differs. */
    public void checkPaymentPassword(String typed) {
        if (paymentPassword == null) throw new Refused("请先设置支付密码");
        if (!paymentPassword.equals(typed)) throw new Refused("支付密码错误");
    }
}
