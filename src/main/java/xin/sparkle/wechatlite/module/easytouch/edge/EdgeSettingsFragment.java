/*
 * Edits one edge category. A switch shows or hides its overlay, two seek bars set its width and
 * height, and a list of rows lets each supported gesture type be bound to an action. The category
 * and the allowed types come from arguments built by newArguments and read in onCreate, before the
 * view setup in onViewCreated that depends on them. Size changes are stored as ratios of the
 * category's full width and height and sent straight to EdgeOverlayManager. While the fragment is
 * started, the overlay is tinted so the user can see the area being edited.
 */
package xin.sparkle.wechatlite.module.easytouch.edge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.common.ItemClickListener;
import xin.sparkle.wechatlite.common.SimpleSeekBarListener;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.chosen.EasyTouchActionChosenActivity;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.module.easytouch.operate.OperateItemView;
import xin.sparkle.wechatlite.util.AccessibilityUtil;
import xin.sparkle.wechatlite.util.DensityUtil;

/**
 * 左、下、右、上 共用编辑页面
 */
public class EdgeSettingsFragment extends Fragment {

    /**
     * Stays CATEGORY_UNKNOWN, and the type list stays empty, when the fragment has no arguments.
     */
    private int category = OperateInfo.CATEGORY_UNKNOWN;
    private List<Integer> supportTypes = new ArrayList<>();

    public static Bundle newArguments(int targetCategory, ArrayList<Integer> types) {
        Bundle arguments = new Bundle();
        arguments.putInt("category", targetCategory);
        // Stored as a Serializable ArrayList and read back with getIntegerArrayList under the same
        // key.
        arguments.putSerializable("support_types", types);
        return arguments;
    }

    /**
     * Rebuilds the container from scratch: existing rows are removed, then one OperateItemView per
     * type is added in the given order, each indented 10dp on the left.
     */
    protected static void addOperateViews(int category, List<Integer> types, final LinearLayout operateSettings,
                                          final ItemClickListener<OperateInfo> listener) {
        // 1 准备展示数据
        List<OperateInfo> operateInfoList = new ArrayList<>();
        for (Integer type : types) {
            operateInfoList.add(OperateInfo.create(category, type));
        }

        // 2 准备展示的View集合
        operateSettings.removeAllViews();
        int pad = DensityUtil.dp2px(10.0F);
        for (final OperateInfo info : operateInfoList) {
            OperateItemView view = new OperateItemView(operateSettings.getContext());
            view.setData(info);
            // Each row captures its own OperateInfo, so the listener learns which type was tapped.
            view.setOnClickListener(v -> dispatchClick(listener, info, v));
            view.setPadding(pad, 0, 0, 0);
            operateSettings.addView(view);
        }
    }

    private static void dispatchClick(ItemClickListener<OperateInfo> listener, OperateInfo operateInfo, View v) {
        if (listener != null) {
            listener.onSparkleClick(v, operateInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_easy_touch_edge_lrtb, container, false);
    }

    private void setupSizeSeekBars() {
        View root = getView();
        if (root == null) {
            return;
        }
        // Example: with a category width of 200 and a stored width ratio of 0.25, the width bar
        // gets a max of 200 and starts at 50.
        float[] ratio = EasyTouchSettings.getRatio(getCategory());
        SeekBar widthSeekBar = root.findViewById(R.id.width_seek_bar);
        widthSeekBar.setMax(EasyTouchSettings.getCategoryWidth(getCategory()));
        widthSeekBar.setProgress((int) (ratio[0] * EasyTouchSettings.getCategoryWidth(getCategory())));
        widthSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float[] ratio = EasyTouchSettings.getRatio(getCategory());
                    // Example: dragging to 80 out of 200 stores a width ratio of 0.4; the height
                    // is rebuilt from the stored height ratio, so this bar never changes it.
                    float newWidthRatio = progress / (float) seekBar.getMax();
                    float latestHeightRatio = ratio[1];
                    int latestHeight = (int) (latestHeightRatio * EasyTouchSettings.getCategoryHeight(getCategory()));
                    EasyTouchSettings.saveRatio(getCategory(), newWidthRatio, latestHeightRatio);
                    // resizeOverlay ignores the call when no overlay is shown, but the ratio has
                    // already been saved, so it applies the next time the strip appears.
                    EdgeOverlayManager.resizeOverlay(getCategory(), progress, latestHeight);
                }
            }
        });
        SeekBar heightSeekBar = root.findViewById(R.id.height_seek_bar);
        heightSeekBar.setMax(EasyTouchSettings.getCategoryHeight(getCategory()));
        heightSeekBar.setProgress((int) (ratio[1] * EasyTouchSettings.getCategoryHeight(getCategory())));
        heightSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The width ratio is read again from storage, so a change just made on the
                    // width bar is kept.
                    float latestWidthRatio = EasyTouchSettings.getRatio(getCategory())[0];
                    float newHeightRatio = progress / (float) seekBar.getMax();
                    EasyTouchSettings.saveRatio(getCategory(), latestWidthRatio, newHeightRatio);
                    float width = latestWidthRatio * EasyTouchSettings.getCategoryWidth(getCategory());
                    EdgeOverlayManager.resizeOverlay(getCategory(), (int) width, progress);
                }
            }
        });
    }

    private void onShowFloatingEdgeChanged(SwitchCompat showFloatingEdgeSwitch, CompoundButton buttonView, boolean isChecked) {
        // 未授权时先请求权限
        if (AccessibilityUtil.isOverlayPermissionMissing()) {
            showFloatingEdgeSwitch.setChecked(false);
            startActivityForResult(PermissionRequestActivity.createIntent(getActivity(), 2), 1);
            return;
        }

        // The enabled flag is saved first because setOverlayBackground below reads it back to
        // decide whether to tint.
        setFloatingEdgeEnabled(isChecked);
        if (isChecked) {
            EdgeOverlayManager.showOverlay(getCategory());
            EdgeOverlayManager.setOverlayBackground(getCategory(), isFloatingEdgeEnabled(),
                    ContextCompat.getColor(AppContext.get(), R.color.color_bg_edge_preview));
        } else {
            // hideOverlay removes the window and its entry; the stored size and bindings are kept.
            EdgeOverlayManager.hideOverlay(getCategory());
        }
    }

    private void refreshOperateSettings() {
        View root = getView();
        if (root == null) {
            return;
        }
        LinearLayout operateSettings = root.findViewById(R.id.operate_settings);
        addOperateViews(getCategory(), getSupportTypes(), operateSettings, this::openActionChooser);
    }

    private void openActionChooser(View v, OperateInfo info) {
        Intent intent = EasyTouchActionChosenActivity.createIntent(getActivity(), info);
        // Request code 2 makes onActivityResult rebuild the rows so a newly chosen action appears.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupShowFloatingSwitch();
        refreshOperateSettings();
        // Each helper fetches the root with getView and returns early if it is null.
        setupSizeSeekBars();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            category = arg.getInt("category");
            supportTypes = arg.getIntegerArrayList("support_types");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tint applies only if an overlay entry exists for this category and the category is
        // enabled.
        EdgeOverlayManager.setOverlayBackground(getCategory(), isFloatingEdgeEnabled(),
                ContextCompat.getColor(AppContext.get(), R.color.color_bg_edge_preview));
    }

    @Override
    public void onPause() {
        // The color passed is 0, so both branches give a transparent background and leaving the
        // screen always clears the tint.
        EdgeOverlayManager.setOverlayBackground(getCategory(), isFloatingEdgeEnabled(), 0);
        super.onPause();
    }

    private void setupShowFloatingSwitch() {
        View root = getView();
        if (root == null) {
            return;
        }

        SwitchCompat showFloatingEdgeSwitch = root.findViewById(R.id.show_floating_edge);
        // Shown as on only when overlay permission is granted and the category is enabled; the
        // state is set before the listener is attached, so loading it does not run the toggle
        // logic.
        boolean checked = !AccessibilityUtil.isOverlayPermissionMissing() && isFloatingEdgeEnabled();
        showFloatingEdgeSwitch.setChecked(checked);
        if (checked) {
            // Makes sure an enabled overlay is attached when the screen opens; showOverlay does
            // nothing if one already is.
            EdgeOverlayManager.showOverlay(getCategory());
        }
        showFloatingEdgeSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onShowFloatingEdgeChanged(showFloatingEdgeSwitch, buttonView, isChecked));
    }

    protected int getCategory() {
        return category;
    }

    protected boolean isFloatingEdgeEnabled() {
        return EasyTouchSettings.isSwitchEnabled(getCategory());
    }

    protected void setFloatingEdgeEnabled(boolean enabled) {
        EasyTouchSettings.setSwitchEnabled(getCategory(), enabled);
    }

    protected List<Integer> getSupportTypes() {
        return supportTypes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                refreshOperateSettings();
                break;
        }
    }

}
