// Stand-in for Firebase Realtime Database: DataSnapshot (an immutable copy of one node).
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : DatabaseReference.children(value).entrySet()) {
            list.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> cls) {
        return (T) convert(value, cls);
    }

    private static Object convert(Object v, Class<?> c) {
        if (v == null) return null;
        if (c == Integer.class || c == int.class) return ((Number) v).intValue();
        if (c == Long.class || c == long.class) return ((Number) v).longValue();
        if (c == Double.class || c == double.class) return ((Number) v).doubleValue();
        // Non-map values come back uncast, so a wrong type fails later as ClassCastException,
        // whereas Firebase throws DatabaseException during getValue.
        if (!(v instanceof TreeMap)) return v;
        try {
            Object o = c.getDeclaredConstructor().newInstance();
            // Only public setters are filled, whereas Firebase also fills public fields.
            for (Method s : c.getMethods()) {
                String n = s.getName();
                if (!n.startsWith("set") || n.length() < 4 || s.getParameterTypes().length != 1
                        || Modifier.isStatic(s.getModifiers())) continue;
                Object cv = ((TreeMap<?, ?>) v).get(DatabaseReference.property(n.substring(3)));
                if (cv != null) s.invoke(o, convert(cv, s.getParameterTypes()[0]));
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
