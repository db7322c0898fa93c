// Stand-in for Firebase Realtime Database: DatabaseReference over a static in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Every reference shares the one static tree, and listeners are called through the main looper;
 * onCancelled and onChildMoved never fire here.
 */
public class DatabaseReference {

    private static Object root;
    private static final List<Reg> regs = new ArrayList<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String p) {
        // Only leading and trailing slashes are trimmed, whereas Firebase also rejects '.', '#',
        // '$', '[' and ']' in paths.
        p = p.replaceAll("^/+|/+$", "");
        return new DatabaseReference(path.isEmpty() ? p : path + "/" + p);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        synchronized (DatabaseReference.class) {
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, toTree(value));
            for (Reg r : new ArrayList<>(regs)) {
                Object now = get(r.path);
                if (!Objects.equals(now, r.last)) {
                    dispatch(r, r.last, now);
                    r.last = now;
                }
            }
        }
        // The task is already complete, whereas Firebase completes it only once the server accepts
        // the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addValueEventListener(ValueEventListener listener) {
        register(listener);
    }

    public void addChildEventListener(ChildEventListener listener) {
        register(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object v;
        synchronized (DatabaseReference.class) {
            v = get(path);
        }
        post(() -> listener.onDataChange(new DataSnapshot(getKey(), v)));
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    private void register(Object listener) {
        synchronized (DatabaseReference.class) {
            Reg r = new Reg(path, listener, get(path));
            regs.add(r);
            dispatch(r, null, r.last);
        }
    }

    private void unregister(Object listener) {
        synchronized (DatabaseReference.class) {
            regs.removeIf(r -> r.listener == listener && r.path.equals(path));
        }
    }

    private static void dispatch(Reg r, Object old, Object now) {
        String key = new DatabaseReference(r.path).getKey();
        post(() -> {
            synchronized (DatabaseReference.class) {
                if (!regs.contains(r)) return;
            }
            if (r.listener instanceof ValueEventListener) {
                ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(key, now));
                return;
            }
            ChildEventListener l = (ChildEventListener) r.listener;
            TreeMap<String, Object> a = children(old), b = children(now);
            for (String k : a.keySet()) {
                if (!b.containsKey(k)) l.onChildRemoved(new DataSnapshot(k, a.get(k)));
            }
            for (String k : b.keySet()) {
                if (!a.containsKey(k)) l.onChildAdded(new DataSnapshot(k, b.get(k)), b.lowerKey(k));
                else if (!a.get(k).equals(b.get(k))) l.onChildChanged(new DataSnapshot(k, b.get(k)), b.lowerKey(k));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Keys sort as plain strings, so "10" comes before "2" in getChildren and previousChildName,
     * whereas Firebase puts integer-like keys first in numeric order.
     */
    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>();
    }

    private static Object get(String p) {
        Object node = root;
        for (String s : p.isEmpty() ? new String[0] : p.split("/")) {
            node = children(node).get(s);
        }
        return node;
    }

    private static Object put(Object node, String[] segs, int i, Object v) {
        if (i == segs.length) return v;
        TreeMap<String, Object> m = new TreeMap<>(children(node));
        Object c = put(m.get(segs[i]), segs, i + 1, v);
        if (c == null) m.remove(segs[i]);
        else m.put(segs[i], c);
        return m.isEmpty() ? null : m;
    }

    private static Object toTree(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Double) return o;
        if (o instanceof Float) return ((Float) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        TreeMap<String, Object> m = new TreeMap<>();
        try {
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    Object v = toTree(e.getValue());
                    if (v != null) m.put(String.valueOf(e.getKey()), v);
                }
            } else {
                // Lists and arrays also reach this getter scan instead of being stored by index,
                // and public fields and Firebase's annotations are ignored, unlike Firebase.
                for (Method g : o.getClass().getMethods()) {
                    String n = g.getName();
                    if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length > 0 || n.equals("getClass")) continue;
                    String name = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                            : n.startsWith("is") && n.length() > 2 && g.getReturnType() == boolean.class ? n.substring(2) : null;
                    if (name == null) continue;
                    Object v = toTree(g.invoke(o));
                    if (v != null) m.put(property(name), v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return m.isEmpty() ? null : m;
    }

    static String property(String s) {
        return s.length() > 1 && Character.isUpperCase(s.charAt(0)) && Character.isUpperCase(s.charAt(1))
                ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static class Reg {
        final String path;
        final Object listener;
        Object last;

        Reg(String path, Object listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }
}
