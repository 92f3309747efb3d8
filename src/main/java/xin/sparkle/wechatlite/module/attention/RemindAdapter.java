package xin.sparkle.wechatlite.module.attention;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.attention.model.RemindItem;
import xin.sparkle.wechatlite.module.attention.model.RemindTable;

public class RemindAdapter extends BaseAdapter {
    private final Context context;
    private final List<RemindItem> items;
    OnDataChangedListener listener;

    RemindAdapter(Context context, List<RemindItem> items, OnDataChangedListener listener) {
        this.context = context;
        // With a null list, the adapter keeps its own new list, and changes to it are not seen by
        // the caller.
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(parent.getContext());
            holder.itemView.setTag(holder);
        } else {
            // Reused rows get their holder back from the tag set when the row was first created.
            holder = (ViewHolder) convertView.getTag();
        }
        // The delete listener is replaced on every bind, so it always removes the position this
        // row currently shows.
        holder.bind(items.get(position))
                .setClickListener((v) -> RemindAdapter.this.removeItem(position, v));
        return holder.itemView;
    }

    /**
     * The position comes from the last bind. notifyDataSetChanged then rebinds every row, so later
     * deletes use fresh positions.
     */
    private void removeItem(int position, View view) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Every change, add or delete, refreshes the views, rewrites the full list to the "remind"
     * file, then notifies the listener, in that order.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        ObjectStorage.writeObject("remind", new RemindTable(items));
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    interface OnDataChangedListener {
        void onDataChanged();
    }

    static class ViewHolder {
        View itemView;
        TextView contentView;
        ImageView deleteView;
        View.OnClickListener clickListener;

        ViewHolder(Context context) {
            itemView = View.inflate(context, R.layout.remind_item, null);
            contentView = itemView.findViewById(R.id.content);
            deleteView = itemView.findViewById(R.id.delete);
            // The view listener is attached once. Reused holders only swap clickListener, and a
            // null clickListener makes the click do nothing.
            deleteView.setOnClickListener(this::dispatchClick);
        }

        private void dispatchClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }

        ViewHolder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        ViewHolder bind(RemindItem item) {
            contentView.setText(item.remindText);
            return this;
        }
    }
}
