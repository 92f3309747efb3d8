/*
 * Single-method callback receiving one value, usable as a lambda target.
 */
package xin.sparkle.wechatlite.common;

public interface Callback<T> {
    void call(T value);
}
