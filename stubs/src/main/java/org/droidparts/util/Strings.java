// Stand-in for the droidparts class Strings: emptiness checks that accept null.
package org.droidparts.util;

public class Strings {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
