/*
 * Supplies rows for a list of image folders, each showing the folder name, its image count, a
 * cover image and a check mark on the one selected folder. setFolders replaces the list and the
 * selected index together, falling back to the first row when the index is out of range. Rows
 * reuse views through a holder stored in each view's tag.
 */
package xin.sparkle.wechatlite.module.emoticon.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.module.emoticon.model.ImageFolder;

/**
 * 文件夹列表适配器
 */
public class FolderAdapter extends BaseAdapter {

    private List<ImageFolder> folders = new ArrayList<>();
    private int selectedIndex = 0;

    /**
     * Counts against the current folders, so setFolders must assign the list before checking; with
     * 3 folders, index 3 or -1 becomes 0.
     */
    private boolean isValidIndex(int newSelectedIndex) {
        return newSelectedIndex >= 0 && newSelectedIndex < getCount();
    }

    public ImageFolder getFolder(int index) {
        return folders.get(index);
    }

    public void setFolders(List<ImageFolder> folders, int selectedIndex) {
        this.folders = folders == null ? new ArrayList<>() : folders;
        this.selectedIndex = isValidIndex(selectedIndex) ? selectedIndex : 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they describe a different folder after setFolders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_folder_list_item, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            // Any recycled view already carries a holder, because the holder's constructor puts
            // itself in the tag.
            holder = (FolderViewHolder) convertView.getTag();
        }
        ImageFolder folder = getFolder(position);
        holder.name.setText(folder.name);
        holder.count.setText(convertView.getContext()
                .getString(R.string.txt_folder_image_count, folder.images.size()));
        ImageLoader.getInstance().load(convertView.getContext(), folder.cover.path,
                holder.cover);
        // Only the row at selectedIndex shows the check mark; rows are rebound fully, so a reused
        // view never keeps an old mark.
        holder.check.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private static class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView check;

        FolderViewHolder(View view) {
            cover = view.findViewById(R.id.iv_cover);
            name = view.findViewById(R.id.tv_folder_name);
            count = view.findViewById(R.id.tv_image_count);
            check = view.findViewById(R.id.iv_folder_check);
            view.setTag(this);
        }
    }
}
