package xin.sparkle.wechatlite.module.attention;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.AccessibilityUtil;
import xin.sparkle.wechatlite.common.view.StateLayout;
import xin.sparkle.wechatlite.module.attention.model.RemindItem;
import xin.sparkle.wechatlite.module.attention.model.RemindTable;

public class AttentionFragment extends Fragment implements RemindAdapter.OnDataChangedListener {
    public static AttentionFragment newInstance() {
        AttentionFragment attentionFragment = new AttentionFragment();
        Bundle bundle = new Bundle();
        attentionFragment.setArguments(bundle);
        return attentionFragment;
    }

    StateLayout stateLayout;
    LinearLayout settingLayout;
    ListView listView;
    EditText inputEditText;
    Button addButton;

    /**
     * The adapter works on this same list, so an add here and a delete in the adapter change one
     * shared list.
     */
    List<RemindItem> remindItems = new ArrayList<>();

    RemindAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attention, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    void initViews(View rootView) {
        stateLayout = rootView.findViewById(R.id.state_layout);
        settingLayout = rootView.findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this::openSettings);
        addButton = rootView.findViewById(R.id.add_btn);
        // 读取提醒列表
        Object object = ObjectStorage.readObject("remind");
        if (object instanceof RemindTable) {
            remindItems = ((RemindTable) object).getRemindItems();
        }
        adapter = new RemindAdapter(getContext(), remindItems, this);
        listView = rootView.findViewById(R.id.list_item);
        listView.setAdapter(adapter);
        inputEditText = rootView.findViewById(R.id.edit_add);
        addButton.setOnClickListener(this::addItem);
        refreshState();
    }

    /**
     * Empty or whitespace-only input is ignored. Accepted text is stored untrimmed, and the field
     * is cleared only after a successful add.
     */
    private void addItem(View v) {
        String text = inputEditText.getText().toString();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            RemindItem item = new RemindItem();
            item.remindText = text;
            remindItems.add(item);
            // This calls the adapter's override, which also saves the list and calls
            // onDataChanged, so the empty-page state is refreshed.
            adapter.notifyDataSetChanged();
            inputEditText.setText("");
        }
    }

    private void openSettings(View v) {
        AccessibilityUtil.openAccessibilitySettings(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt that opens accessibility settings is shown only while AccessibilityUtil
        // reports the service as disabled.
        settingLayout.setVisibility(AccessibilityUtil.isAccessibilityServiceEnabled() ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onDataChanged() {
        refreshState();
    }

    // 状态 0 显示列表内容，状态 2 显示空页面
    private void refreshState() {
        stateLayout.setState(hasItems() ? StateLayout.STATE_CONTENT : StateLayout.STATE_EMPTY);
    }

    private boolean hasItems() {
        // A null list counts as empty.
        return remindItems != null && remindItems.size() > 0;
    }
}
