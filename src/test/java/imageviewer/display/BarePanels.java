/*
 * Makes display objects for tests without running any constructor, then fills the private fields a
 * test needs by reflection: allocate first, then set once per field the code under test reads.
 */
package imageviewer.display;

import java.lang.reflect.Field;

/**
 * Display objects made without their constructors (which need a running viewer), with only the
 * fields a test sets.
 */
public final class BarePanels {

    private BarePanels() {
    }

    /**
     * The instance comes from Unsafe.allocateInstance, so every field keeps its default (null, 0,
     * false) until set assigns it.
     */
    public static <T> T allocate(Class<T> type) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        return type.cast(((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(type));
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
