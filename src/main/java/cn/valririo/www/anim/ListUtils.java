/*
 * Emptiness checks for any collection, where null counts as empty.
 */
package cn.valririo.www.anim;

import java.util.Collection;

public class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Gives the same result as isNotEmpty.
     */
    public static boolean hasItems(Collection<?> list) {
        return isNotEmpty(list);
    }
}
