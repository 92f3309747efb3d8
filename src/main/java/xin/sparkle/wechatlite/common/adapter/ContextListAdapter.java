/*
 * Adds setItems, which simply passes the list on to setData.
 */
package xin.sparkle.wechatlite.common.adapter;

import android.content.Context;

import java.util.List;

public abstract class ContextListAdapter<T> extends BaseListAdapter<T> {

    public ContextListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<T> items) {
        setData(items);
    }
}
