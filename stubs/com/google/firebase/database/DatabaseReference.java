package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's reference. The tree is static, one per process: inner
 * nodes are TreeMaps, leaves are String, Long, Double or Boolean. Writes apply at once; listeners
 * and tasks are answered later on the main looper.
 */
public class DatabaseReference {

    private static Object root;
    private static final List<Listening> LISTENINGS = new ArrayList<>();
    private static long lastPush;

    final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty())
                childPath.add(key);
        }
        return new DatabaseReference(childPath);
    }

    /**
     * The key is the time in milliseconds, made larger than the last one, so later keys sort after.
     */
    public DatabaseReference push() {
        lastPush = Math.max(System.currentTimeMillis(), lastPush + 1);
        return child(String.format(Locale.US, "-%013d", lastPush));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        root = put(root, 0, toTree(value));
        return changed();
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            DatabaseReference ref = child(entry.getKey());
            root = ref.put(root, 0, toTree(entry.getValue()));
        }
        return changed();
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Listening listening = new Listening(this, listener);
        LISTENINGS.add(listening);
        listening.fire();
        return listener;
    }

    /** Removes one registration of listener here: a listener added twice stays once. */
    public void removeEventListener(ValueEventListener listener) {
        for (int i = LISTENINGS.size() - 1; i >= 0; i--) {
            Listening listening = LISTENINGS.get(i);
            if (listening.listener == listener && listening.ref.path.equals(path)) {
                LISTENINGS.remove(i);
                return;
            }
        }
    }

    private DataSnapshot snapshot() {
        return new DataSnapshot(this, copy(find(root, path)));
    }

    /**
     * Calls every listener at, above or below this path, then completes the write's task.
     */
    private Task<Void> changed() {
        for (Listening listening : new ArrayList<>(LISTENINGS)) {
            List<String> other = listening.ref.path;
            if (startsWith(path, other) || startsWith(other, path))
                listening.fire();
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /**
     * Returns the node with value stored at this path from index i down; a null or empty node is
     * removed, so empty parents vanish.
     */
    @SuppressWarnings("unchecked")
    private Object put(Object node, int i, Object value) {
        if (i == path.size())
            return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), i + 1, value);
        if (child == null)
            map.remove(path.get(i));
        else
            map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static Object find(Object node, List<String> path) {
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            map.put((String) entry.getKey(), copy(entry.getValue()));
        return map;
    }

    /**
     * A Map by its entries, any other object by its public non-static fields; null values omitted.
     */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Float || value instanceof Double)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                    putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            } else {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()))
                        putChild(map, field.getName(), field.get(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null)
            map.put(key, child);
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A listener added with addValueEventListener; a call already posted is skipped once removed.
     */
    private static class Listening {
        final DatabaseReference ref;
        final ValueEventListener listener;

        Listening(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }

        void fire() {
            final DataSnapshot snapshot = ref.snapshot();
            post(new Runnable() {
                @Override
                public void run() {
                    if (LISTENINGS.contains(Listening.this))
                        listener.onDataChange(snapshot);
                }
            });
        }
    }
}
