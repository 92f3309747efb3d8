/*
 * Callback receiving an item together with its index; the index type is left to the caller.
 */
package xin.sparkle.wechatlite.common;

public interface IndexedCallback<T, I> {
    void call(T item, I index);
}
