package com.tg.component.utils;

import java.util.regex.Pattern;

/**
 * Checks of what users type: mainland mobile numbers and resident ID card numbers.
 */
public class MatcherUtil {

    /**
     * Eleven digits, starting with 1 and then a digit from 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 15 digits (old cards), or 18 whose last character is the check code of the first 17.
     */
    public static boolean isIDCardValid(String idCard) {
        if (idCard == null) {
            return false;
        }
        // 15-digit numbers carry no check code, so only their form is tested.
        if (ID_15.matcher(idCard).matches()) {
            return true;
        }
        if (!ID_18.matcher(idCard).matches()) {
            return false;
        }
        // ID_18 has already matched, so each of the first 17 characters is a digit from 0 to 9.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // sum % 11 indexes ID_CHECK_CODES; a remainder of 2 selects 'X'. A lowercase x passes
        // through toUpperCase.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
