package xin.sparkle.wechatlite.common;

import java.lang.reflect.Field;

/**
 * Reads a chain of (private) fields: Reflector.on(obj).field("a").field("b").get(). A field is
 * looked up in the object's class and then its superclasses.
 */
public class Reflector {

    private final Object target;

    private Reflector(Object target) {
        this.target = target;
    }

    public static Reflector on(Object target) {
        return new Reflector(target);
    }

    public Reflector field(String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return new Reflector(field.get(target));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }
}
