package com.lanveria;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A keyed bag of a test's data, kept in the order its entries were added.
 * <p>
 * The text "_null:" reads as null, so that data can name a null value.
 */
public class Tote {
    /**
     * Both a stored value and a default equal to this text read back as null.
     */
    private static final String NULL = "_null:";

    /**
     * Insertion order is what filter and keys return; putting an existing key again replaces its
     * value but keeps its first place.
     */
    protected Map<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Store a value under a key.
     *
     * @param key   the key.
     * @param value the value.
     * @return the current class.
     */
    public Tote add(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * Get the value of a key.
     *
     * @param key the key.
     * @return the value, null when absent.
     */
    public Object get(String key) {
        return get(key, null);
    }

    /**
     * Get the value of a key, or a default when the key is absent.
     *
     * @param key          the key.
     * @param defaultValue the value to use when the key is absent.
     * @return the value or the default; null when that is "_null:".
     */
    public Object get(String key, Object defaultValue) {
        // containsKey keeps a key stored with a null value from falling back to the default.
        Object value = values.containsKey(key) ? values.get(key) : defaultValue;
        return NULL.equals(value) ? null : value;
    }

    /**
     * Get the value of a key as a type, converting a value of another type
     * from its text.
     *
     * @param key          the key.
     * @param defaultValue the value to use when the key is absent.
     * @param type         the type to return.
     * @param <T>          the type to return.
     * @return the value or the default, as the type.
     */
    public <T> T get(String key, T defaultValue, Class<T> type) {
        Object value = get(key, defaultValue);
        // Null passes as any type, so a null default or a "_null:" entry never reaches the
        // conversion below.
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(String.valueOf(value));
        }
        try {
            // Works for types with a static valueOf(String), such as Boolean.valueOf("false"); a
            // type without one, or text it rejects, ends in IllegalArgumentException.
            return type.cast(type.getMethod("valueOf", String.class).invoke(null, String.valueOf(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can not read " + key + " as " + type.getName(), e);
        }
    }

    /**
     * Get the entries whose key starts with a prefix.
     *
     * @param prefix the start of the keys.
     * @return a new Tote of those entries, keys kept whole.
     */
    public Tote filter(String prefix) {
        Tote result = new Tote();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Keys keep the prefix, so filtering the result again by the same prefix gives the
            // same entries.
            if (entry.getKey().startsWith(prefix)) {
                result.add(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The keys, in the order the entries were added.
     *
     * @return the keys.
     */
    public Set<String> keys() {
        // A live view of the map's keys, so removing a key here removes its entry.
        return values.keySet();
    }
}
