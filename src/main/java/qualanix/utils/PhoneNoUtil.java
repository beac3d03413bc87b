/*
 * Checks that a string is made only of ASCII digits and that its value has exactly 11 digits.
 */
package qualanix.utils;

public class PhoneNoUtil {



    public static boolean isPhoneNumberCorrect(String phoneNo) {
        boolean result = false;
        // A sign or any other non-digit fails here; an empty string passes this loop but then
        // fails parseLong.
        for (int i = 0; i < phoneNo.length(); i++) {
            char ch = phoneNo.charAt(i);
            if (ch < '0' || ch > '9') {
                return result;
            }
        }
        try {
            long number = Long.parseLong(phoneNo);
            // Integer division: 10000000000 passes while 9999999999 and 100000000000 fail. Leading
            // zeros are accepted, so "012345678901" passes.
            if (Math.floor(number / 10000000000l) >= 1 && Math.floor(number / 100000000000l) < 1) {
                result = true;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
