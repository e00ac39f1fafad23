/*
 * A String-keyed TreeMap whose entries iterate in sorted key order, with add, set and delete
 * returning the same map so calls can be chained.
 */
package me.kiwi.gen.ext;

import java.util.Map;
import java.util.TreeMap;

/**
 * @decription 基于Map封装的主体内容
 **/
@SuppressWarnings("unchecked")
public class KV<V> extends TreeMap<String, V> {
    private static final long serialVersionUID = 1L;

    public static KV<Object> by(String k, Object v) {
        return KV.create().add(k, v);
    }

    /**
     * Reads its arguments as key, value pairs, as in ("a","1","b","2"); an odd count throws before
     * any entry is added.
     */
    public static KV<String> createSKV(String... data) {
        if (0 != (data.length % 2)) {
            throw new IllegalArgumentException("args's size must be even");
        }
        KV<String> kv = KV.create();
        for (int i = 0; i < data.length; i += 2) {
            kv.add(data[i], data[i + 1]);
        }
        return kv;
    }

    public static <T> KV<T> create() {
        return new KV<>();
    }

    public KV<V> add(String key, V value) {
        super.put(key, value);
        return this;
    }
    public KV<V> set(Map<String, V> map) {
        super.putAll(map);
        return this;
    }
    public KV<V> set(KV<V> other) {
        super.putAll(other);
        return this;
    }
    public KV<V> delete(String key) {
        super.remove(key);
        return this;
    }
    public String getStr(String key) {
        V s = get(key);
        return s != null ? s.toString() : null;
    }
    public Integer getInt(String key) {
        V s = get(key);
        // A missing key throws NullPointerException and a non-numeric value throws
        // NumberFormatException, whereas getStr returns null for a missing key.
        return Integer.valueOf(s.toString());
    }

}
