/*
 * RecyclerView adapter that shows each ToolItem as an icon-and-label cell. Every cell uses one
 * layout, so viewType is ignored. Binding sets the icon, the text and a click listener that runs
 * the item's action and turns any exception into a toast.
 */
package xin.sparkle.wechatlite.module.workbench;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xin.sparkle.wechatlite.R;

class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as it is, so later changes to it reach the grid only after a
     * notify call.
     */
    final List<ToolItem> items;
    Context context;
    LayoutInflater inflater;

    ToolAdapter(Context context, List<ToolItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createToolViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createToolViewHolder is the only source of holders.
        bindToolViewHolder((ToolViewHolder) holder, position);
    }

    public void bindToolViewHolder(ToolViewHolder holder, int position) {
        holder.bind(items.get(position));

    }

    public ToolViewHolder createToolViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(inflater.inflate(R.layout.layout_workbench_item, parent, false));
    }

    static class ToolViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView label;

        ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            label = itemView.findViewById(R.id.label);
        }

        void bind(ToolItem data) {
            icon.setImageResource(data.iconRes);
            label.setText(data.label);
            // The listener is replaced on every bind, so a recycled cell always runs the action of
            // the item it now shows.
            itemView.setOnClickListener((v) -> onItemClicked(data, v));
        }

        private void onItemClicked(ToolItem data, View v) {
            if (data.action != null) {
                try {
                    data.action.onClick();
                } catch (Exception e) {
                    // Concatenating with "" means an exception without a message shows the text
                    // "null".
                    Toast.makeText(itemView.getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
