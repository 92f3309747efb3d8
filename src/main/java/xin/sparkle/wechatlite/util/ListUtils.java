/*
 * A null collection counts as empty.
 */
package xin.sparkle.wechatlite.util;

import java.util.Collection;

public final class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
