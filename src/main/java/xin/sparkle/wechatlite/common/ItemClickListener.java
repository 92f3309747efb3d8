/*
 * Click callback that hands over both the clicked view and the item bound to it.
 */
package xin.sparkle.wechatlite.common;

import android.view.View;

public interface ItemClickListener<T> {
    void onSparkleClick(View view, T item);
}
