package xin.sparkle.wechatlite.module.workbench.clipboard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.util.ToastUtils;
import xin.sparkle.wechatlite.util.WindowUtils;

/**
 * Overlay list of clipboard records. It is added through WindowUtils and closes on a back-key
 * release or a touch outside it.
 */
public class ClipboardRecordView extends LinearLayout {

    xin.sparkle.wechatlite.common.adapter.BaseListAdapter<String> adapter;
    boolean editMode = false;
    Switch editSwitch;
    View clearButton, emptyView;
    ListView listView;


    public ClipboardRecordView(Context context) {
        this(context, null);
    }

    public ClipboardRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_clipboard_record_list, this);
        editSwitch = (Switch) findViewById(R.id.edit_mode);
        editSwitch.setOnCheckedChangeListener(this::onEditModeChanged);
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this::openSettings);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_txt);
        // Rows are recycled, so the text, both click listeners and the delete button's visibility
        // are set again on every bind. This keeps them matched to the current item and edit mode.
        adapter = new xin.sparkle.wechatlite.common.adapter.BaseListAdapter<String>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.layout_clipboard_list_item, parent, false);
                } else {
                    view = convertView;
                }
                String item = getItem(position);
                ((TextView) view.findViewById(R.id.text)).setText(item);
                View delete = view.findViewById(R.id.delete);
                delete.setOnClickListener(v -> removeItem(item, v));
                delete.setVisibility(editMode ? VISIBLE : GONE);
                view.setOnClickListener(v -> copyItem(item, v));
                return view;
            }

            // Reloads the whole history afterwards so the rows and the empty state match the
            // singleton.
            private void removeItem(String item, @SuppressWarnings("unused") View v) {
                ClipboardHistory.getInstance().removeRecord(item);
                ClipboardRecordView.this.refresh();
            }

            private void copyItem(String item, @SuppressWarnings("unused") View v) {
                ClipboardHistory.getInstance().copyText(item);
                ToastUtils.show("已复制到剪切板，可粘贴使用~");
            }
        };
        listView.setAdapter(adapter);
        refresh();
    }

    /**
     * Builds a new view on every call, using the application context rather than an activity.
     */
    public static void show() {
        WindowUtils.show(new ClipboardRecordView(AppContext.get()));
    }

    /**
     * Starts PermissionRequestActivity with code 3, then removes this overlay.
     */
    private void openSettings(@SuppressWarnings("unused") View v) {
        Intent intent = PermissionRequestActivity.createIntent(getContext(), 3);
        getContext().startActivity(intent);
        dismiss();
    }

    /**
     * Delete buttons and the clear button show only in edit mode. The refresh rebinds the rows so
     * their delete buttons follow the switch.
     */
    private void onEditModeChanged(@SuppressWarnings("unused") CompoundButton buttonView, boolean isChecked) {
        editMode = isChecked;
        clearButton.setVisibility(editMode ? VISIBLE : GONE);
        refresh();
    }

    private void dismiss() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeViewImmediate(this);
        }
    }

    /**
     * An empty history hides the list, the edit switch and the clear button, and shows the empty
     * text. The clear button is only ever hidden here, never shown.
     */
    private void refresh() {
        List<String> records = ClipboardHistory.getInstance().getRecords();
        adapter.setData(records);
        boolean isEmpty = records.isEmpty();
        editSwitch.setVisibility(isEmpty ? GONE : VISIBLE);
        if (isEmpty) {
            clearButton.setVisibility(GONE);
        }
        listView.setVisibility(isEmpty ? GONE : VISIBLE);
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
    }

    /**
     * Back is handled on key release only, and the event still reaches super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //捕获返回按键
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A touch outside the overlay closes it and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

}
