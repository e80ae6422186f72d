package util;

import java.util.Iterator;
import java.util.List;

/** Small list and string helpers that the decompiled code calls. */
public final class ListUtil {
    private ListUtil() {
    }

    /** The element count places from the end: 1 is the last one. */
    public static Object getFromEnd(List list, int count) {
        return list.get(list.size() - count);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The failure thrown where a list that must be empty holds an element. */
    public static RuntimeException castFailure(Iterator iterator) {
        return new ClassCastException(String.valueOf(iterator.next()));
    }
}
