/*
 * Shows local images in a RecyclerView grid. When an ItemClickListener is set, a tap only goes to
 * it; without one, taps toggle the cell's checkbox and keep a selection list that getSelectedItems
 * copies out. The selection lives only in this adapter: no method here clears it, setItems leaves
 * it alone, and each bind reads membership from it so checks survive scrolling.
 */
package xin.sparkle.wechatlite.module.emoticon.adapter;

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
import xin.sparkle.wechatlite.common.ItemClickListener;
import xin.sparkle.wechatlite.module.emoticon.model.ImageItem;

/**
 * 图片列表适配器
 */
public class ImageAdapter extends RecyclerView.Adapter {

    private List<ImageItem> items = new ArrayList<>();
    /**
     * Final, so the list object stays the same for the adapter's lifetime; membership uses
     * ImageItem equality.
     */
    private final List<ImageItem> selectedItems = new ArrayList<>();
    /**
     * When set, it takes over all taps and the selection no longer changes.
     */
    ItemClickListener<ImageItem> listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    public void setItems(List<ImageItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener<ImageItem> listener) {
        this.listener = listener;
    }

    /**
     * onBindViewHolder routes through this, and onCreateViewHolder through createImageViewHolder,
     * so callers can bind or create holders in the same way.
     */
    public void bindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, final int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_list_item, parent, false));
    }

    ImageItem getItem(int index) {
        return items.get(index);
    }

    public List<ImageItem> getSelectedItems() {
        // A snapshot copy, so later toggles don't change a list the caller already holds.
        return new CopyOnWriteArrayList<>(selectedItems);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView image;
        View mask;
        // check box stuff
        View checkContainer;
        CheckBox checkBox;
        View itemView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootView = itemView;
            image = itemView.findViewById(R.id.image);
            mask = itemView.findViewById(R.id.mask);
            checkContainer = itemView.findViewById(R.id.checkView);
            checkBox = itemView.findViewById(R.id.cb_check);
        }

        /**
         * Toggles in place without a notify call; for example, a tap on an unchecked cell checks
         * it, shows the mask and adds the item, and a second tap removes it again.
         */
        private void handleClick(ImageItem item, View view) {
            if (listener != null) {
                listener.onSparkleClick(view, item);
            } else {
                checkBox.setChecked(!checkBox.isChecked());
                mask.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
                if (checkBox.isChecked()) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
            }
        }

        void bind(int position) {
            final ImageItem data = getItem(position);
            // 图片
            ImageLoader.getInstance().load(itemView.getContext(), data.path, image);
            // 选择框
            checkBox.setChecked(selectedItems.contains(data));
            mask.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
            // 事件
            itemView.setOnClickListener(view -> handleClick(data, view));
        }
    }
}
