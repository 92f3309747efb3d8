/*
 * Binds a RecyclerView row to each ApplicationInfo, loading its icon and label through the
 * PackageManager at bind time. A tap passes the bound app to the AppSelectListener given at
 * construction, and setItems replaces the list and rebinds every row.
 */
package xin.sparkle.wechatlite.common.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.easytouch.chosen.AppListFragment;

/**
 * Rows of installed apps (icon and name); a tap hands the app to the listener.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    private List<ApplicationInfo> items;
    private final AppListFragment.AppSelectListener listener;

    public ItemListAdapter(List<ApplicationInfo> items, AppListFragment.AppSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<ApplicationInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The icon and label are loaded again on every bind, on the calling thread.
        ApplicationInfo app = items.get(position);
        PackageManager pm = holder.itemView.getContext().getPackageManager();
        holder.icon.setImageDrawable(app.loadIcon(pm));
        holder.name.setText(app.loadLabel(pm));
        // The listener is reset on each bind so that a recycled row reports the app it now shows,
        // not an earlier one.
        holder.itemView.setOnClickListener(v -> listener.onListFragmentInteraction(app));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's icon and name views, found once per inflated row instead of on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
        }
    }
}
