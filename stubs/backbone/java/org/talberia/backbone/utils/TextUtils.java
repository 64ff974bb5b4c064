// Stand-in for the survey library org.talberia.backbone (not served anywhere): text helpers.
package org.talberia.backbone.utils;

public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
