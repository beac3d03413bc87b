/*
 * Checks email text against one precompiled pattern: a local part, "@", a domain, and at least one
 * dotted suffix.
 */
package qualanix.utils;

import java.util.regex.Pattern;

public class RegexUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 是否是合法的邮箱地址: name@domain.tld.
     */
    public static boolean isEmailAdress(String email) {
        return EMAIL.matcher(email).matches();
    }
}
