/*
 * Shows emoticons in a RecyclerView grid that works in two modes: a normal mode where a tap is
 * passed to the SelectionListener, and a selection mode, entered by long-pressing any cell, where
 * taps toggle a checkbox and add or remove the emoticon in a selection list. Switching mode clears
 * the selection, rebinds every cell and then tells the OnModeChangeListener. exitSelectMode is the
 * only public way back to normal mode. Each bind reads the current mode and selection, so cells
 * follow those two fields after a full refresh.
 */
package xin.sparkle.wechatlite.module.emoticon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.database.entity.Emoticon;

/**
 * 表情列表适配器
 */
public class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Only called in normal mode; a null listener makes taps do nothing there.
     */
    SelectionListener selectionListener;
    OnModeChangeListener modeListener;

    /**
     * Replaced whole by setItems, which keeps the caller's list reference rather than a copy.
     */
    private List<Emoticon> items = new ArrayList<>();
    /**
     * Membership uses contains/remove, so it depends on Emoticon equality; after setSelectedItems
     * this is the caller's own list, and later taps change it.
     */
    private List<Emoticon> selectedItems = new ArrayList<>();

    // mode
    // 0: 默认点击模式
    // 1：选择模式
    int mode = 0;

    public EmoticonAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Returning early on the same mode means a long-press while already selecting keeps the
     * selection; otherwise the selection is cleared before the refresh, so every rebound cell
     * shows unchecked, and the listener hears the new mode last.
     */
    private void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        selectedItems.clear();
        notifyDataSetChanged();
        if (modeListener != null) {
            modeListener.onModeChanged(mode);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_image_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    public void setItems(List<Emoticon> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setModeListener(OnModeChangeListener listener) {
        modeListener = listener;
    }

    /**
     * No mode change happens here, so the checkboxes only become visible once mode is 1.
     */
    public void setSelectedItems(List<Emoticon> items) {
        selectedItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    Emoticon getItem(int index) {
        return items.get(index);
    }

    public void exitSelectMode() {
        setMode(0);
    }

    public boolean isSelectMode() {
        return mode == 1;
    }

    public List<Emoticon> getItems() {
        return items;
    }

    /**
     * A snapshot copy, so a caller iterating it is not affected by later toggles.
     */
    public List<Emoticon> getSelectedItems() {
        return new CopyOnWriteArrayList<>(selectedItems);
    }

    public interface SelectionListener {
        /**
         * Receives the adapter's live lists, not copies, plus the position captured when the cell
         * was bound.
         */
        void onItemClick(List<Emoticon> items, List<Emoticon> selectedItems, int index);
    }

    public interface OnModeChangeListener {
        void onModeChanged(int mode);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView image;
        View mask;
        // check box stuff
        View checkContainer;
        CheckBox checkBox;
        View itemView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootView = itemView;
            image = itemView.findViewById(R.id.image);
            mask = itemView.findViewById(R.id.mask);
            checkContainer = itemView.findViewById(R.id.checkView);
            checkBox = itemView.findViewById(R.id.cb_check);
        }

        /**
         * In selection mode the checkbox is flipped in place instead of through a notify call, so
         * only this cell redraws; for example, an unchecked cell becomes checked, shows its mask
         * and adds the item, and a second tap reverses all three.
         */
        private void handleClick(Emoticon item, int position, View view) {
            if (isSelectMode()) {
                checkBox.setChecked(!checkBox.isChecked());
                mask.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
                if (checkBox.isChecked()) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
            } else {
                if (selectionListener != null) {
                    selectionListener.onItemClick(items, selectedItems, position);
                }
            }
        }

        private boolean handleLongClick(View view) {
            // A long-press in either mode leads to mode 1; returning true consumes the event so no
            // click fires after it.
            setMode(1);
            return true;
        }

        /**
         * Both listeners are set again on every bind because recycled holders move between
         * positions.
         */
        void bind(int position) {
            final Emoticon data = getItem(position);
            // 图片
            ImageLoader.getInstance().load(itemView.getContext(), data.imageUrl, image);
            // 选择框
            checkBox.setChecked(selectedItems.contains(data));
            // The checkbox container is only visible in selection mode.
            checkContainer.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            mask.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
            // 事件
            itemView.setOnClickListener(view -> handleClick(data, position, view));
            itemView.setOnLongClickListener(view -> handleLongClick(view));
        }
    }
}
