/*
 * Feeds the horizontal emoticon strip of a floating popup. setEmoticons loads stored EmoticonLabel
 * rows, and appendRemoteUrls later swaps the loading placeholder for remote image urls. Each
 * change goes through refresh, which sizes or hides the popup via PopupManager. A tap or long
 * press on an image reports which as 0 or 1 to the AccessibilityListener. A local item reports at
 * once. A remote url is first downloaded by ImageLoader and is reported only with a non-empty
 * local path. Both choice paths end by hiding the popup.
 */
package xin.sparkle.wechatlite.module.emoticon.floating;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.AccessibilityListener;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.module.emoticon.popup.PopupManager;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.util.ListUtils;

/**
 * items mixes stored EmoticonLabel objects (local) and String urls (remote). While a remote search runs,
 * loadingMarker sits last as a placeholder.
 */
class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One shared instance, so the == test tells it apart from real labels; FloatingEmoticonView
     * adds it to the local list before starting a remote search.
     */
    static final EmoticonLabel loadingMarker = new EmoticonLabel();

    LayoutInflater inflater;
    List<EmoticonLabel> emoticons = new ArrayList<>();
    /**
     * What the RecyclerView shows; getItemCount is its size.
     */
    List<Object> items = new ArrayList<>();
    /**
     * Keyed by description, so a later label with the same description replaces an earlier one.
     */
    Map<String, EmoticonLabel> emoticonsByDesc = new HashMap<>();
    /**
     * Holds the map's live key set, so it follows later puts; appendRemoteUrls uses it to filter
     * urls.
     */
    Set<String> descKeys = new HashSet<>();
    /**
     * Stays null until setClickListener is called; only onLocalChoice checks for null.
     */
    AccessibilityListener clickListener;

    EmoticonAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The order of checks matters: the marker is itself an EmoticonLabel, so it is tested before
     * instanceof. Types are 0 for local, 1 for remote url and 2 for loading.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个节点是加载占位符
        if (loadingMarker == items.get(position)) {
            return 2;
        } else if (items.get(position) instanceof EmoticonLabel) {
            //本地表情显示来源标志
            return 0;
        }
        //否则显示为默认风格
        return 1;
    }

    /**
     * Types 0 and 1 share the image layout and differ only in the source tag visibility set in
     * bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (2 == viewType) {
            return new LoadingViewHolder(inflater.inflate(R.layout.float_loading_view, parent, false));
        }
        return new ImageViewHolder(inflater.inflate(R.layout.float_image_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (2 == getItemViewType(position)) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            //显示加载UI
            loadingViewHolder.showLoading();
        } else if (1 == getItemViewType(position)) {
            // Only appendRemoteUrls adds Strings to items, so a non-label item here is a remote
            // url.
            final String url = (String) items.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(false, url, new ItemClickListener() {
                @Override
                public void onMyClick(View pView, int viewId) {
                    // The holder is passed so the download can use the item view's context.
                    onImageClick(holder, url, pView, viewId);
                }
            });
        } else if (0 == getItemViewType(position)) {
            final EmoticonLabel session = (EmoticonLabel) items.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // The stored label's username is loaded as the image address, and true shows the
            // source tag.
            imageViewHolder.bind(true, session.username, new ItemClickListener() {
                @Override
                public void onMyClick(View pView, int viewId) {
                    onEmoticonClick(session, pView, viewId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list becomes empty. Labels are appended to items rather than replacing what is
     * already there, and refresh then resizes and redraws.
     */
    public void setEmoticons(List<EmoticonLabel> emoticons) {
        if (emoticons == null) {
            emoticons = new ArrayList<>();
        }
        this.emoticons = emoticons;
        for (EmoticonLabel item : this.emoticons) {
            emoticonsByDesc.put(item.description, item);
        }
        descKeys = this.emoticonsByDesc.keySet();
        if (!ListUtils.isEmpty(emoticons)) {
            items.addAll(emoticons);
        }
        refresh();
    }

    public void setClickListener(AccessibilityListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 添加远程表情到列表
     */
    public void appendRemoteUrls(List<String> urls) {
        //移除占位符
        items.remove(loadingMarker);
        // Removing the marker first puts the urls after the local labels. An empty list only drops
        // the placeholder, which is how FloatingEmoticonView ends a failed remote search.
        for (String item : urls) {
            // Remote choices are saved with their url as description (see saveChoice), so a url
            // already stored locally is not listed twice.
            if (descKeys.contains(item)) {
                continue;
            }
            items.add(item);
        }
        refresh();
    }

    void refresh() {
        // With nothing to show, the popup is hidden and no redraw is requested.
        if (ListUtils.isEmpty(items)) {
            PopupManager.getInstance().hide();
            return;
        }
        // From 3 items on, the width is fixed at 225dp, e.g. 675px at density 3.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        //数量大于2时使用固定宽度
        if (items.size() > 2) {
            width = DensityUtil.dp2px(225.0F);
        }
        PopupManager.getInstance().setWidth(width);
        // All rows are rebound, because both callers may add or remove items anywhere in the list.
        notifyDataSetChanged();
    }

    private void onImageClick(RecyclerView.ViewHolder holder, final String url, View pView, final int viewId) {
        ImageLoader.getInstance().download(holder.itemView.getContext(), url, new ImageLoader.CallBack() {
            @Override
            public void onFinished(String localUrl) {
                onLocalChoice(viewId, url, localUrl);
            }
        });
    }

    /**
     * 点击表情时回调
     */
    private void onEmoticonClick(final EmoticonLabel from, View pView, final int viewId) {
        // The description becomes desc and the username becomes path, and the label itself goes
        // along, so saveChoice takes its existing-session branch.
        clickListener.onChoose(viewId, from.description, from.username, from);
        PopupManager.getInstance().hide();
    }

    /**
     * 本地选择
     *
     * @param path 网络路径
     * @param url  本地路径
     */
    private void onLocalChoice(final int which, final String path, final String url) {
        // Without a local path nothing is reported, but the popup still hides.
        if (clickListener != null && !TextUtils.isEmpty(url)) {
            clickListener.onChoose(which, path, url, null);
        }
        PopupManager.getInstance().hide();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        View sourceTag;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            sourceTag = itemView.findViewById(R.id.source_tag);
        }

        /**
         * Listeners are set again on every bind because holders are recycled between items. A long
         * press returns true, which consumes it so that no click follows.
         */
        void bind(boolean isLocal, final String url, final ItemClickListener listener) {
            ImageLoader.getInstance().load(itemView.getContext(), url, image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMyClick(v, 0);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onMyClick(v, 1);
                    return true;
                }
            });
            sourceTag.setVisibility(isLocal ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * viewId is 0 for a tap and 1 for a long press.
     */
    interface ItemClickListener {
        void onMyClick(View pView, int viewId);
    }

    /**
     * Shows only the inflated loading layout and binds no data.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }

        void showLoading() {
            // 加载视图无需绑定数据
        }
    }
}
