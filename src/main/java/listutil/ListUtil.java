package listutil;

import java.util.List;

public class ListUtil {
    /** The n-th element counted from the end: n = 1 gives the last one. */
    public static Object getItem(List<?> list, int n) {
        return list.get(list.size() - n);
    }
}
