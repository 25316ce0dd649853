/*
 * Static checks for form input (phone numbers, emails, names, passwords, reservation text), each
 * returning a plain boolean without changing its argument.
 */
package quarozo.google.httpssites.taxicamer.utils;

public class MyTextUtils {
    /**
     * Only '+', space and digits are accepted, anywhere and in any number, so an empty string
     * passes.
     */
    public static boolean isValidNumber(String number) {
        for (char v : number.toCharArray())
            if (!(v == '+' || v == ' ' || (v >= '0' && v <= '9')))
                return false;
        return true;
    }

    public static boolean isEmailAdress(String email) {
        // Checks only that both characters appear somewhere, so "x.y@" passes.
        return !(email == null || !email.contains(".") || !email.contains("@"));
    }

    public static boolean isValidName(String name) {
        return (name != null && !name.isEmpty() && isNotJustSpace(name));
    }

    private static boolean isNotJustSpace(String r) {
        for (char c : r.toCharArray())
            if (c != ' ') return true;
        return false;
    }


    public static boolean isValidPassword(String pass) {
        // Length alone decides: six characters pass, five fail.
        return !(pass.length() < 6);
    }

    /**
     * Two quotes in a row are accepted but three are not; the text must then also pass
     * isValidName.
     */
    public static boolean isReservationValid(String args) {
        // three consecutive single quotes are not allowed
        for (int i = 0; i <= args.length() - 3; i++)
            if (args.charAt(i) == '\'' && args.charAt(i + 1) == '\'' && args.charAt(i + 2) == '\'')
                return false;
        return isValidName(args);
    }

    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }
}
