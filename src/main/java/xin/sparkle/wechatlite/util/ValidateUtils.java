/*
 * Checks email syntax with a regular expression and makes random digit codes from one shared
 * SecureRandom.
 */
package xin.sparkle.wechatlite.util;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

public final class ValidateUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /**
     * A code of len random digits.
     */
    public static String randomCode(int len) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // A zero or negative len gives an empty string; leading zeros are kept because digits
            // are appended as text.
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
