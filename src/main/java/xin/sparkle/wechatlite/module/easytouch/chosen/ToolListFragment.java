/*
 * Shows the in-app tool actions in a plain ListView and saves the tapped one. onCreateView creates
 * the ListView in code, and onViewCreated sets its divider, fills a ToolAdapter from
 * getToolActionInfos and attaches it. Rows are reused through a ToolViewHolder kept in the view
 * tag, and a tap looks up the row's action by position and hands it to
 * EasyTouchActionChosenActivity.applyAction.
 */
package xin.sparkle.wechatlite.module.easytouch.chosen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.adapter.ContextListAdapter;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

public class ToolListFragment extends Fragment {

    ListView listView;
    ToolAdapter toolAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; onViewCreated relies on this root being a ListView when it casts.
        return new ListView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view;
        listView.setDivider(androidx.core.content.ContextCompat.getDrawable(view.getContext(),
                R.drawable.divider_horizontal_inner_group));
        toolAdapter = new ToolAdapter(getContext());
        List<OperateInfo.ActionInfo> tools = OperateInfo.ActionInfo.getToolActionInfos();
        toolAdapter.setItems(tools);
        listView.setAdapter(toolAdapter);
    }

    class ToolAdapter extends ContextListAdapter<OperateInfo.ActionInfo> {

        ToolAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates only when there is no recycled view; the tag then holds the holder so later
            // calls skip findViewById.
            if (view == null) {
                view = View.inflate(context, R.layout.layout_item_chosen_inner_tools, null);
                view.setTag(new ToolViewHolder(view));
            }
            // Set on every call because a recycled view may still carry a listener for another
            // position.
            view.setOnClickListener(v -> onItemClick(position, v));
            ToolViewHolder viewHolder = (ToolViewHolder) view.getTag();
            OperateInfo.ActionInfo actionInfo = getItem(position);
            viewHolder.bind(actionInfo);
            return view;
        }

        private void onItemClick(int position, View v) {
            // The action is read when the click happens, using the position the row was last bound
            // to.
            OperateInfo.ActionInfo actionInfo = getItem(position);
            EasyTouchActionChosenActivity.applyAction(ToolListFragment.this.getActivity(), actionInfo);
        }
    }

    class ToolViewHolder {

        ImageView icon;
        TextView nameView;

        ToolViewHolder(View itemView) {
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.checkbox);
        }

        /**
         * Both icon and name are set every time, since the view may have shown another tool
         * before.
         */
        void bind(OperateInfo.ActionInfo actionInfo) {
            icon.setImageResource(actionInfo.getIconResId());
            nameView.setText(actionInfo.getActionName());
        }

    }

}
