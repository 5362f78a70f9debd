/*
 * Validates real names, ID card numbers and mobile numbers by pattern; each check returns false on
 * null.
 */
package cc.sylerel.openapi.framework.util;

/**
 * 输入校验
 */
public class ParamsUtil {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 2到15个汉字，少数民族姓名可含间隔号
     */
    public static boolean checkRealName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}");
    }

    /**
     * 18位身份证号，最后一位按加权和校验
     */
    public static boolean checkIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // For example, seventeen 1s weigh to 100, and 100 % 11 is 1; ID_CHECK_CODES at index 1 is
        // '0', so 111111111111111110 passes. A lowercase x is accepted as X.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    public static boolean checkMobile(String mobile) {
        // String.matches must match the whole string: 11 digits, starting with 1 followed by a
        // digit from 3 to 9.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
