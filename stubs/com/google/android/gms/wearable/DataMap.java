// Stand-in for Google Play services Wearable API: DataMap; a key/value map whose toString shows its contents.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores only ints and strings; Play services DataMap also takes longs, floats, arrays.
 */
public class DataMap {

    private final Map<String, Object> map = new HashMap<>();

    public DataMap() {
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putAll(DataMap dataMap) {
        map.putAll(dataMap.map);
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
