/*
 * Shows the entry screen for the edge gesture strips. Four buttons each open EdgeShellActivity for
 * the first category of one screen side. A settings block edits values shared by every edge
 * overlay: the landscape-hide switch is stored under CATEGORY_EDGE_ALL, and the two seek bars hold
 * the minimum slide distance and the long-slide distance that EdgeOverlayManager reads on each
 * gesture. Each control is loaded from EasyTouchSettings before its listener is attached, and
 * later changes are saved at once.
 */
package xin.sparkle.wechatlite.module.easytouch.edge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.SimpleSeekBarListener;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

/**
 * 悬浮条 首页
 */
public class EdgeHomeFragment extends Fragment {

    /**
     * Saves the landscape-hide choice for the whole edge group on every toggle; there is no
     * separate save step.
     */
    private static void onHideWhenLandscapeChanged(CompoundButton buttonView, boolean isChecked) {
        EasyTouchSettings.setHideWhenLandscape(OperateInfo.CATEGORY_EDGE_ALL, isChecked);
    }

    private void bindNavigationButtons(View view) {
        // Each side button passes that side's _1 category; EdgeShellActivity derives the other two
        // tabs of the side from it.
        view.findViewById(R.id.left).setOnClickListener(this::onLeftClick);
        view.findViewById(R.id.right).setOnClickListener(this::onRightClick);
        view.findViewById(R.id.top).setOnClickListener(this::onTopClick);
        view.findViewById(R.id.bottom).setOnClickListener(this::onBottomClick);
        view.findViewById(R.id.corners).setOnClickListener(EdgeHomeFragment::onCornersClick);
    }

    private void bindSettings(View view) {
        SwitchCompat hideWhenLandscapeSwitch = view.findViewById(R.id.hide_when_landscape);
        // The stored state is applied before the listener is attached, so loading it does not
        // write it back.
        hideWhenLandscapeSwitch.setChecked(EasyTouchSettings.isHideWhenLandscape(OperateInfo.CATEGORY_EDGE_ALL));
        hideWhenLandscapeSwitch.setOnCheckedChangeListener(EdgeHomeFragment::onHideWhenLandscapeChanged);

        SeekBar slideMinValidDistanceSeekBar = view.findViewById(R.id.slide_valid_min_distance_seek_bar);
        // Both bars use the default long distance as their upper bound, so neither stored distance
        // can be set above it from this screen.
        slideMinValidDistanceSeekBar.setMax(EasyTouchSettings.getDefaultLongDistance());
        slideMinValidDistanceSeekBar.setProgress(EasyTouchSettings.getSlideMinValidDistance());
        slideMinValidDistanceSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saved on every progress change; dispatchEdgeEvent drops a directional slide
                // whose straight-line length is at or below this value.
                EasyTouchSettings.setSlideMinValidDistance(progress);
            }
        });

        SeekBar slideLongLenSeekBar = view.findViewById(R.id.long_slide_seek_bar);
        slideLongLenSeekBar.setMax(EasyTouchSettings.getDefaultLongDistance());
        slideLongLenSeekBar.setProgress(EasyTouchSettings.getSlideLongDistance());
        slideLongLenSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Read by dispatchEdgeEvent: a slide whose distance along its own axis exceeds
                // this is turned into the long variant of its type.
                EasyTouchSettings.setSlideLongDistance(progress);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_easy_touch_edge_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after inflation because both helpers look up children of the inflated
        // root.
        bindNavigationButtons(view);
        bindSettings(view);
    }

    private void onLeftClick(View v) {
        startActivity(EdgeShellActivity.createIntent(getContext(), OperateInfo.CATEGORY_EDGE_LEFT_1));
    }

    private void onRightClick(View v) {
        startActivity(EdgeShellActivity.createIntent(getContext(), OperateInfo.CATEGORY_EDGE_RIGHT_1));
    }

    private void onTopClick(View v) {
        startActivity(EdgeShellActivity.createIntent(getContext(), OperateInfo.CATEGORY_EDGE_TOP_1));
    }

    private void onBottomClick(View v) {
        startActivity(EdgeShellActivity.createIntent(getContext(), OperateInfo.CATEGORY_EDGE_BOTTOM_1));
    }

    private static void onCornersClick(View v) {
    }

}
