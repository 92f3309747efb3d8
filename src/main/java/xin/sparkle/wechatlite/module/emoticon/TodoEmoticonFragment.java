/*
 * Lists, in a four-column grid, the emoticons that the label-join query reports as unlabeled,
 * loading them on the io scheduler and rendering them on the main thread. Images returned under
 * request code 1 are inserted as new emoticon rows. Tapping an item or the floating button opens
 * EditEmoticonActivity under request code 2, and its returned selection replaces the adapter's
 * selection. Selection-mode changes toggle the recycle bin in the parent's view. deleteSelected
 * removes the selected emoticons together with their label rows. Pending loads are tracked in a
 * CompositeDisposable that is cleared with the view.
 */
package xin.sparkle.wechatlite.module.emoticon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.GridSpacingDecoration;
import xin.sparkle.wechatlite.common.view.StateLayout;
import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.module.emoticon.adapter.EmoticonAdapter;
import xin.sparkle.wechatlite.module.emoticon.model.ImageItem;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

public class TodoEmoticonFragment extends Fragment implements View.OnClickListener,
        EmoticonAdapter.SelectionListener, EmoticonAdapter.OnModeChangeListener {

    StateLayout stateLayout;
    FloatingActionButton floatButton;
    RecyclerView recyclerView;
    EmoticonAdapter adapter;
    View todoTips;
    /**
     * Belongs to the parent fragment's view, not to this fragment's layout.
     */
    View recycleBin;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_emoticon_todo, viewGroup, false);
    }

    /**
     * Runs on the calling thread, which is the main thread when reached from onActivityResult.
     * Each picked image becomes an Emoticon whose imageUrl is the item path and whose desc is its
     * name, and the list is reloaded once after all inserts.
     */
    private void addImages(List<ImageItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (ImageItem imageItem : list) {
            Emoticon emoticon = new Emoticon();
            emoticon.imageUrl = imageItem.path;
            emoticon.desc = imageItem.name;
            AppDatabase.getInstance().emoticonDao().insert(emoticon);
        }
        loadData();
    }

    /**
     * For each selected emoticon, the label rows matching its imageUrl are deleted before the
     * emoticon row itself; all of this runs synchronously on the calling thread before selection
     * mode ends and the list reloads.
     */
    void deleteSelected() {
        for (Emoticon emoticon : adapter.getSelectedItems()) {
            List<EmoticonLabel> entities = AppDatabase.getInstance().emoticonLabelDao()
                    .findByImageUrl(emoticon.imageUrl);
            AppDatabase.getInstance().emoticonLabelDao().deleteAll(entities);
            AppDatabase.getInstance().emoticonDao().delete(emoticon);
        }
        adapter.exitSelectMode();
        loadData();
    }

    // Request codes: 1 = images picked, 2 = emoticons edited, 3 = reload the list
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<ImageItem> list = (List<ImageItem>) intent.getSerializableExtra("selected_images");
            addImages(list);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            List<Emoticon> selects = (List<Emoticon>) intent.getSerializableExtra("result_selected_emotions");
            adapter.setSelectedItems(selects);
        } else if (requestCode == 3) {
            loadData();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This requires the parent's view to exist already, since the recycle bin is looked up
        // there.
        recycleBin = getParentFragment().getView().findViewById(R.id.recycle_bin);
        stateLayout = view.findViewById(R.id.state_layout);
        todoTips = view.findViewById(R.id.todo_tips);
        adapter = new EmoticonAdapter(getContext());
        adapter.setSelectionListener(this);
        adapter.setModeListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, DensityUtil.dp2px(2.0F), false));
        recyclerView.setAdapter(adapter);

        floatButton = view.findViewById(R.id.float_button);
        floatButton.setOnClickListener(view1 -> {
            onFloatButtonClick(view1);
        });
        // This is the state shown until the first loadData, started from onResume, delivers a list
        // to showData.
        stateLayout.setState(4);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Sends the selected items when any are selected and otherwise every item, starting at index
     * 0; for example, with 3 of 10 selected, the edit screen receives just those 3.
     */
    private void onFloatButtonClick(View view) {
        Intent intent = new Intent(getActivity(), EditEmoticonActivity.class);
        List<Emoticon> list;
        if (adapter.getSelectedItems().size() > 0) {
            list = adapter.getSelectedItems();
        } else {
            list = adapter.getItems();
        }
        intent.putExtra("all_emotions", (Serializable) list);
        intent.putExtra("click_index", 0);
        startActivityForResult(intent, 2);
    }


    /**
     * Unlike the floating button, this passes the full list the adapter supplies and opens at the
     * tapped position.
     */
    @Override
    public void onItemClick(List<Emoticon> datas, List<Emoticon> selected, int position) {

        Intent intent = new Intent(getActivity(), EditEmoticonActivity.class);
        intent.putExtra("all_emotions", (Serializable) datas);
        intent.putExtra("click_index", position);
        startActivityForResult(intent, 2);
    }

    /**
     * The adapter always takes the list; on null or empty the state changes to 2.
     */
    private void showData(List list) {
        adapter.setItems(list);
        if (list == null || list.size() == 0) {
            stateLayout.setState(2);
            return;
        }
        stateLayout.setState(0);
    }


    /**
     * Mode 1 shows the parent's recycle bin and any other value hides it; the callback is ignored
     * once the fragment has no context.
     */
    @Override
    public void onModeChanged(int select) {
        if (getContext() == null) {
            return;
        }
        recycleBin.setVisibility(select == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * This is called inside loadData's map, so it runs on the io scheduler; its result is the
     * label-join DAO's list of unlabeled emoticons.
     */
    List queryEmoticons(String s) {
        return AppDatabase.getInstance().labelJoinDao().getUnlabeledEmoticons();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every onResume() call, so the list and the tips visibility follow changes made
        // elsewhere.
        loadData();
        todoTips.setVisibility(AccessibilityUtil.isAccessibilityServiceEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Observable.just only seeds the chain, so the query in map runs on the io scheduler and
     * showData runs on the main thread. Errors go to an empty consumer, which leaves the current
     * list and state unchanged.
     */
    private void loadData() {
        Disposable disposable = Observable.just("").map(s -> queryEmoticons(s))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) list -> showData(list), Functions.emptyConsumer());
        disposables.add(disposable);
    }

    /**
     * Although it is declared below loadData, this field is initialized at construction, so it is
     * ready before any load.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroyView() {
        // clear disposes pending loads so that showData never touches destroyed views, and it
        // leaves the composite reusable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * The adapter is null until onViewCreated runs; the parent's hideRecycleBin can call this on
     * any child page it finds.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }

}
