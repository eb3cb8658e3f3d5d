package com.torbedor.app.view.block;

/**
 * The values later put under one key of a block manager, of one type. Values of another type are
 * not handed on.
 */
public class Observable<T> {

    public interface Consumer<T> {
        void accept(T value);
    }

    interface Observer {
        void onData(Object value);
    }

    private final BlockManager manager;
    private final String key;
    private final Class<T> type;

    @SuppressWarnings("unchecked")
    Observable(BlockManager manager, String key, Class<T> type) {
        this.manager = manager;
        this.key = key;
        // Kotlin's Boolean::class.java is the primitive class; values arrive boxed.
        this.type = type.isPrimitive() ? (Class<T>) box(type) : type;
    }

    private static Class<?> box(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    public void subscribe(final Consumer<T> consumer) {
        if (manager == null) {
            return;
        }
        manager.addObserver(key, new Observer() {
            @Override
            public void onData(Object value) {
                if (type.isInstance(value)) {
                    consumer.accept(type.cast(value));
                }
            }
        });
    }
}
