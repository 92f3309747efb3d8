/*
 * A row for one gesture setting: it inflates its layout into itself and shows the gesture's title
 * next to the name of the action bound to it.
 */
package xin.sparkle.wechatlite.module.easytouch.operate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

/**
 * 操作项目
 */
public class OperateItemView extends LinearLayout {

    TextView nameText;

    TextView funcText;

    public OperateItemView(Context context) {
        // Passes null attributes, for rows built in code.
        this(context, null);
    }

    public OperateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.bg_item_selector);

        // Inflates into this LinearLayout, so the lookups below find children of the row itself.
        inflate(context, R.layout.easy_touch_layout_operator_item_setting, this);
        nameText = findViewById(R.id.operate_name);
        funcText = findViewById(R.id.bind_func_name);
    }

    public void setData(OperateInfo operateInfo) {
        // Null data hides the row entirely.
        if (operateInfo == null) {
            setVisibility(GONE);
            return;
        }

        nameText.setText(operateInfo.getOperateTitle());
        funcText.setText(operateInfo.getActionInfo().getActionName());

        // Makes the row visible again in case an earlier call with null data hid it.
        setVisibility(VISIBLE);
    }
}
