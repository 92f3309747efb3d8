/*
 * Lists the global actions in a single-column list, marks the one currently bound, and saves a
 * tapped one. newArguments stores the current action in the fragment arguments; onCreate reads it
 * back into actionInfo, and onCreateView hands it with getGlobalActions to ActionAdapter. The
 * adapter compares each row with the selected action by their int parameter to decide whether to
 * show the mark, and a tap passes that row's action to EasyTouchActionChosenActivity.applyAction.
 */
package xin.sparkle.wechatlite.module.easytouch.chosen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.common.GridSpacingDecoration;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

public class GlobalActionFragment extends Fragment {

    /**
     * Same key string as the activity's intent extra, but here it names an entry in the fragment
     * arguments.
     */
    private static final String actionKey = OperateInfo.ActionInfo.class.getSimpleName();
    OperateInfo.ActionInfo actionInfo;

    /**
     * A null action is stored as null and read back as null by onCreate.
     */
    public static Bundle newArguments(OperateInfo.ActionInfo actionInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(actionKey, actionInfo);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new GridSpacingDecoration(1, DensityUtil.dp2px(2.0F),
                    true));
            // actionInfo is whatever onCreate read from the arguments, and it is null when none were
            // given.
            recyclerView.setAdapter(new ActionAdapter(getGlobalActions(), actionInfo));
        }
        return view;
    }

    /**
     * Fetched anew from OperateInfo.ActionInfo each time the view is created.
     */
    List<OperateInfo.ActionInfo> getGlobalActions() {
        return OperateInfo.ActionInfo.getGlobalKeyActionInfos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取当前选中的行为
        if (getArguments() != null) {
            actionInfo = (OperateInfo.ActionInfo) getArguments().getSerializable(actionKey);
        }
    }

    class ActionAdapter extends RecyclerView.Adapter {

        final List<OperateInfo.ActionInfo> actions;
        final OperateInfo.ActionInfo selected;

        ActionAdapter(List<OperateInfo.ActionInfo> actions, OperateInfo.ActionInfo selected) {
            // A null list becomes empty and a null selection becomes EMPTY, so getItemCount and
            // bindItem need no null checks.
            this.actions = actions == null ? new ArrayList<>() : actions;
            this.selected = selected == null ? OperateInfo.ActionInfo.EMPTY : selected;
        }

        @Override
        public int getItemCount() {
            return actions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ActionViewHolder) holder, position);
        }

        public void bindItem(ActionViewHolder holder, int position) {
            OperateInfo.ActionInfo actionInfo = actions.get(position);
            // Selection is matched by int parameter, not by object identity: a row whose
            // getIntParam equals the selected action's value gets the mark, even when it is a
            // different instance.
            holder.bind(actionInfo, selected.getIntParam() == actionInfo.getIntParam());
            // The listener is set again on every bind because holders are recycled across
            // positions; the lambda captures this row's action.
            holder.itemView.setOnClickListener(v -> onItemClick(actionInfo, v));
        }

        private void onItemClick(OperateInfo.ActionInfo actionInfo, View v) {
            // If the fragment is detached, getActivity is null and applyAction returns without
            // saving.
            EasyTouchActionChosenActivity.applyAction(GlobalActionFragment.this.getActivity(), actionInfo);
        }

        public ActionViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_common_item, parent, false);
            return new ActionViewHolder(view);
        }

        /**
         * Holds the row's views, looked up once per inflated item rather than on every bind.
         */
        class ActionViewHolder extends RecyclerView.ViewHolder {

            final View rootView;
            final ImageView icon;
            final TextView nameView;
            final View mark;

            ActionViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                icon = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.name);
                mark = itemView.findViewById(R.id.mark);
            }

            /**
             * The mark is set to both VISIBLE and GONE, because a recycled holder may still show
             * the previous row's mark.
             */
            void bind(OperateInfo.ActionInfo actionInfo, boolean selected) {
                icon.setImageResource(actionInfo.getIconResId());
                nameView.setText(actionInfo.getActionName());
                mark.setVisibility(selected ? View.VISIBLE : View.GONE);
            }

        }
    }

}
