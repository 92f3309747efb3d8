/*
 * A generic one-argument callback that receives a value of type T.
 */
package xin.sparkle.brightness.library.settings;

/**
 * 通用回调
 */
public interface Callback<T> {
    public void accept(T arg);
}
