/*
 * Fragment that builds the workbench grid. buildTools creates the list of ToolItems, each with a
 * callback that either starts one tool's activity or shows a view. setupRecycler then puts them in
 * a four-column grid through ToolAdapter. The list is built in onViewCreated, after the fragment
 * is attached, because it reads string resources. The explore tool first checks for the
 * draw-over-other-apps permission and goes through a permission screen when it is missing.
 */
package xin.sparkle.wechatlite.module.workbench;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.brightness.BrightnessHomeActivity;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.module.attention.AttentionActivity;
import xin.sparkle.wechatlite.module.workbench.apk.ExtractApkActivity;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardRecordView;
import xin.sparkle.wechatlite.module.workbench.floating.ExploreHelper;
import xin.sparkle.wechatlite.module.workbench.gif.GifHomeActivity;
import xin.sparkle.wechatlite.module.workbench.note.NoteActivity;
import xin.sparkle.wechatlite.module.workbench.qrcode.QRCodeMainActivity;
import xin.sparkle.wechatlite.module.workbench.ruler.CycleRulerActivity;
import xin.sparkle.wechatlite.module.workbench.ruler.RulerActivity;
import xin.sparkle.wechatlite.module.workbench.text.FunnyTextActivity;

public class ToolsFragment extends Fragment {

    /**
     * Assigned in setupRecycler and null before onViewCreated.
     */
    RecyclerView recyclerView;

    private void openRuler() {
        // Each open helper starts one tool's activity with an explicit intent. getContext and
        // getActivity both resolve to the host activity while the fragment is attached.
        Intent intent = new Intent(getContext(), RulerActivity.class);
        startActivity(intent);
    }

    private void openFunnyText() {
        Intent intent = new Intent(getContext(), FunnyTextActivity.class);
        startActivity(intent);
    }

    private void openExplore() {
        // Overlay permission exists as a runtime grant only from API 23, so older devices go
        // straight to showing the explore view.
        if (needsOverlayPermission()) {
            Intent intent = PermissionRequestActivity.createIntent(AppContext.getContext(), 2);
            AppContext.getContext().startActivity(intent);
        } else {
            // When the permission is granted or not needed, the explore view is shown directly
            // through ExploreHelper.
            ExploreHelper.getInstance().show();
        }
    }

    /**
     * Returns true only on API 23 and later, when Settings.canDrawOverlays reports no grant. Below
     * API 23 it is always false.
     */
    public boolean needsOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(getContext());
    }

    private void openApkExtractor() {
        Intent intent = new Intent(getContext(), ExtractApkActivity.class);
        startActivity(intent);
    }

    private void openQrCode() {
        Intent intent = new Intent(getActivity(), QRCodeMainActivity.class);
        startActivity(intent);
    }


    private void openNote() {
        Intent intent = new Intent(getActivity(), NoteActivity.class);
        startActivity(intent);
    }

    private void openAttention() {
        Intent intent = new Intent(getActivity(), AttentionActivity.class);
        startActivity(intent);
    }

    private void openGif() {
        Intent intent = new Intent(getContext(), GifHomeActivity.class);
        startActivity(intent);
    }

    private void openBrightness() {
        Intent intent = new Intent(getContext(), BrightnessHomeActivity.class);
        startActivity(intent);
    }

    /**
     * Runs for the trailing cell with the blank label.
     */
    private void showComingSoon() {
        Toast.makeText(getContext(), "尽请期待哦，后续将有更多功能上线~", Toast.LENGTH_SHORT).show();
    }

    private void openCycleRuler() {
        Intent intent = new Intent(getContext(), CycleRulerActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the grid is filled later in onViewCreated.
        return inflater.inflate(R.layout.fragment_workbench, container, false);
    }


    /**
     * List order is grid order. With four columns, the twelve entries fill three rows, starting
     * with brightness and ending with the blank "more" cell.
     */
    List<ToolItem> buildTools() {
        List<ToolItem> ret = new ArrayList<>();
        ret.add(ToolItem.create(R.drawable.ic_brightness, getString(R.string.title_tool_brightness), () -> openBrightness()));
        ret.add(ToolItem.create(R.drawable.ic_gif, getString(R.string.title_tool_gif), () -> openGif()));
        ret.add(ToolItem.create(R.drawable.ic_tab_attention, getString(R.string.title_tool_attention), () -> openAttention()));
        ret.add(ToolItem.create(R.drawable.ic_work_todo, getString(R.string.title_tool_todo), () -> openNote()));
        ret.add(ToolItem.create(R.drawable.ic_work_qr_code, getString(R.string.title_tool_qr_code), () -> openQrCode()));
        ret.add(ToolItem.create(R.drawable.ic_app, getString(R.string.title_tool_app_package), () -> openApkExtractor()));
        // The clipboard tool is shown through ClipboardRecordView directly, rather than by
        // starting an activity from this fragment.
        ret.add(ToolItem.create(R.drawable.ic_clippy, getString(R.string.title_tool_clipboard), ClipboardRecordView::show));
        ret.add(ToolItem.create(R.drawable.ic_explore, getString(R.string.title_tool_explore), () -> openExplore()));
        ret.add(ToolItem.create(R.drawable.ic_text, getString(R.string.title_tool_text), () -> openFunnyText()));
        ret.add(ToolItem.create(R.drawable.ic_ruler, getString(R.string.title_tool_ruler), () -> openRuler()));
        ret.add(ToolItem.create(R.drawable.ic_ruler_cycle, getString(R.string.title_tool_ruler_cycle), () -> openCycleRuler()));
        // The label is empty, so this cell shows only its icon.
        ret.add(ToolItem.create(R.drawable.ic_more, "", () -> showComingSoon()));
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler(view);
    }

    void setupRecycler(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        // Each call creates a fresh adapter over a fresh list, so nothing is shared when the view
        // is recreated.
        ToolAdapter adapter = new ToolAdapter(getContext(), buildTools());
        recyclerView.setAdapter(adapter);
    }

}
