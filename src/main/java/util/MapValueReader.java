package util;

import java.util.Map;

/** Reads typed values out of the maps that the database hands back. */
public class MapValueReader {
    /** The number stored under key as a long, or 0 when the key holds no number. */
    public static long getLong(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
