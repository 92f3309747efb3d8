/*
 * Shows the installed applications as a tappable list and stores the tapped one as the chosen
 * action. onCreate reads the column count from the arguments, onCreateView builds the list in its
 * loading state, and onViewCreated subscribes to loadApps, whose list showApps passes to the
 * adapter before revealing the content. A tap goes through onAppSelected, which wraps the app's
 * label and package name in an app-type action and hands it to
 * EasyTouchActionChosenActivity.applyAction. The subscription is kept in disposables and cleared
 * when the view is destroyed.
 */
package xin.sparkle.wechatlite.module.easytouch.chosen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.common.GridSpacingDecoration;
import xin.sparkle.wechatlite.common.adapter.ItemListAdapter;
import xin.sparkle.wechatlite.common.view.StateLayout;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

/**
 * 应用程序列表
 */
public class AppListFragment extends Fragment {

    /**
     * Defaults to one column, and onCreate overwrites it before onCreateView reads it; when the
     * arguments lack "column-count", getInt returns 0, which onCreateView treats like 1.
     */
    private int columnCount = 1;
    StateLayout stateLayout;
    ItemListAdapter adapter;

    /**
     * Holds the app-list subscription only while the view exists; clear() rather than dispose()
     * leaves it usable when the view is created again.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Static, so it touches no fragment state; onViewCreated subscribes to it each time the view
     * is created.
     */
    public static Observable<List<ApplicationInfo>> loadApps() {
        return DensityUtil.getInstalledApps(0);
    }

    private void onAppSelected(ApplicationInfo applicationInfo) {
        // When getActivity() is null, the tap is ignored and nothing is saved.
        if (getActivity() == null) {
            return;
        }
        // Concatenating with "" turns the CharSequence label into a String.
        String name = applicationInfo.loadLabel(getActivity().getPackageManager()) + "";
        // The action keeps both the label shown to the user and the package name.
        OperateInfo.ActionInfo actionInfo = OperateInfo.ActionInfo.createApp(OperateInfo.ActionInfo.ACTION_TYPE_APP,
                name, applicationInfo.packageName);
        EasyTouchActionChosenActivity.applyAction(getActivity(), actionInfo);
    }

    /**
     * The adapter gets the items before the state switches, so the loading view is replaced only
     * once rows exist.
     */
    private void showApps(List<ApplicationInfo> apps) {
        adapter.setItems(apps);
        stateLayout.setState(StateLayout.STATE_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        stateLayout = (StateLayout) inflater.inflate(R.layout.fragment_item_list_state_layout, container, false);
        // The layout stays in the loading state until showApps shows the content once the list arrives.
        stateLayout.setState(StateLayout.STATE_LOADING);
        RecyclerView recyclerView = stateLayout.findViewById(R.id.list);
        Context context = recyclerView.getContext();
        // For example, "column-count" 3 gives a three-column grid, while 0 or 1 gives a vertical
        // list.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // The decoration gets the same column count as the layout manager, with 2dp spacing.
        recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount, DensityUtil.dp2px(2.0F), true));
        // Starts empty so the list is valid before the apps arrive; each row tap is routed to
        // onAppSelected.
        adapter = new ItemListAdapter(new ArrayList<>(), this::onAppSelected);
        recyclerView.setAdapter(adapter);
        return stateLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取列数参数
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription goes into disposables so that onDestroyView() can release it. showApps uses the
        // adapter and stateLayout, which onCreateView must have set up first.
        disposables.add(loadApps().subscribe(this::showApps));
    }

    @Override
    public void onDestroyView() {
        // 释放订阅
        disposables.clear();
        // The subscription is cleared before the view goes away, so showApps does not touch
        // released views.
        super.onDestroyView();
    }


    /**
     * A callback contract that takes the selected ApplicationInfo.
     */
    public interface AppSelectListener {
        void onListFragmentInteraction(ApplicationInfo item);
    }

}
