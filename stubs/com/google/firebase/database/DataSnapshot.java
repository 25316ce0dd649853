/*
 * Wraps a copied subtree that listeners read later. getValue converts it by the target type and
 * fills objects through public fields only, not setters.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's snapshot: a copy of the tree below its reference, taken
 * when the event was raised.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, DatabaseReference.find(value, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    /**
     * Numbers take the field's type; an object gets its public fields from the children of the
     * same name, other children ignored.
     */
    private static Object convert(Object node, Class<?> type) {
        if (node == null)
            return null;
        // Any value becomes its text here, whereas Firebase throws when a non-string value is read
        // as a String.
        if (type == String.class)
            return String.valueOf(node);
        if (type == int.class || type == Integer.class)
            return ((Number) node).intValue();
        if (type == long.class || type == Long.class)
            return ((Number) node).longValue();
        if (type == double.class || type == Double.class)
            return ((Number) node).doubleValue();
        if (type == float.class || type == Float.class)
            return ((Number) node).floatValue();
        if (type == boolean.class || type == Boolean.class)
            return node;
        try {
            Object object = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                Object child = ((Map<?, ?>) node).get(field.getName());
                if (child != null && !Modifier.isStatic(field.getModifiers()))
                    field.set(object, convert(child, field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
