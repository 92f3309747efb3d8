/*
 * Backs the app's "mine" page: it inflates a layout, wires each row to a handler, and re-checks on
 * every resume whether ConfigManager allows the reward row. The document rows open a web page
 * titled with the row's own text. The clear-cache row asks for confirmation, then runs a
 * background task that deletes the cache folders through MagicSettings and reports progress by
 * toast. The hide-from-recent switch takes its state from SettingsCache when the view is built and
 * writes it back on each change, then asks MainActivity to apply it.
 */
package xin.sparkle.wechatlite.module.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import xin.sparkle.wechatlite.MainActivity;
import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.common.activity.WebActivity;
import xin.sparkle.wechatlite.module.account.CallDialog;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.config.ConfigManager;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;
import xin.sparkle.wechatlite.module.mine.share.ShareHelper;
import xin.sparkle.wechatlite.module.pay.PayLauncher;

public class MineFragment extends Fragment {
    View rewardButton;

    /**
     * Attaches an empty argument bundle, so getArguments() is non-null for instances made here.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView guideDocs = view.findViewById(R.id.guide_docs);
        // The lambda captures the TextView, so the text it shows when clicked becomes the title
        // passed to WebActivity.
        guideDocs.setOnClickListener(v -> openGuideDocs(guideDocs, v));
        TextView helpDocs = view.findViewById(R.id.help_docs);
        helpDocs.setOnClickListener(v -> openHelpDocs(helpDocs, v));
        TextView thanksDocs = view.findViewById(R.id.thanks_docs);
        thanksDocs.setOnClickListener(v -> openThanksDocs(thanksDocs, v));
        view.findViewById(R.id.kefu).setOnClickListener(this::onKefuClick);
        view.findViewById(R.id.clear_cache).setOnClickListener(this::onClearCacheClick);
        // Kept as a field because onResume, which runs after onViewCreated, toggles its
        // visibility.
        rewardButton = view.findViewById(R.id.reward);
        rewardButton.setOnClickListener(this::onRewardClick);
        view.findViewById(R.id.share).setOnClickListener(this::shareApp);
        SwitchCompat hideFromRecent = view.findViewById(R.id.hide_from_recent);
        // The stored state is applied before the listener is attached, so restoring it does not
        // fire onHideFromRecentChanged and rewrite the setting.
        hideFromRecent.setChecked(SettingsCache.getBoolean("wechat_lite_hide_from_recent"));
        hideFromRecent.setOnCheckedChangeListener(MineFragment::onHideFromRecentChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so a changed ConfigManager answer shows up when the user
        // returns to this page.
        rewardButton.setVisibility(ConfigManager.getInstance().isRewardEnabled() ? View.VISIBLE : View.GONE);
    }

    private void onKefuClick(View view) {
        CallDialog dialog = new CallDialog(getContext());
        dialog.show();
    }

    private void onClearCacheClick(View view) {
        showClearCacheDialog();
    }

    private void onRewardClick(View view) {
        // Nothing is shown when getActivity() yields null, because the dialog builder needs it.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("赞助一下")
                .setMessage(R.string.txt_reward)
                .setPositiveButton("支付宝赞助", this::donateViaAlipay)
                .show();
    }

    private void donateViaAlipay(DialogInterface dialog, int which) {
        PayLauncher.openAlipayDonation(getActivity());
    }

    private void showClearCacheDialog() {
        // The dialog builder needs the activity, so nothing is shown without one.
        if (getActivity() == null) {
            return;
        }
        // The dialog is created rather than shown straight from the builder, so the positive
        // handler can capture this instance and hand it to the task.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        dialog.setTitle("提示");
        dialog.setMessage("确定要清除缓存？");
        // Cancel only closes the dialog; no task is started.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", MineFragment::dismissDialog);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", (d, which) -> confirmClearCache(dialog, d, which));
        dialog.show();
    }

    /**
     * Starts the task and then dismisses the dialog at once. The task still holds the dialog,
     * dismisses it again in onPostExecute, and then drops the reference.
     */
    private static void confirmClearCache(final AlertDialog dialog, DialogInterface d, int which) {
        new ClearCacheTask(dialog).execute();
        dialog.dismiss();
    }

    private void openGuideDocs(TextView guideDocs, View v) {
        WebActivity.start(getContext(), guideDocs.getText(), "https://docs.example/guide.html");
    }

    private void openHelpDocs(TextView helpDocs, View v) {
        WebActivity.start(getContext(), helpDocs.getText(), "https://docs.example/qa.html");
    }

    private void openThanksDocs(TextView thanksDocs, View v) {
        WebActivity.start(getContext(), thanksDocs.getText(), "https://docs.example/thanks.html");
    }

    /**
     * The new value is stored first, then MainActivity.followHideFromRecent is called with the
     * application context rather than this fragment's activity.
     */
    private static void onHideFromRecentChanged(CompoundButton buttonView, boolean checked) {
        SettingsCache.setBoolean("wechat_lite_hide_from_recent", checked);
        MainActivity.followHideFromRecent(AppContext.get());
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void shareApp(View v) {
        String text = "「小微同学」提供了众多实用的工具，贴心便捷，方便您的生活。应用详情：https://www.coolapk.com/apk/206042 (浏览器打开即可下载)";
        ShareHelper.shareText(getActivity(), text);
    }

    /**
     * Declared as a static nested class, so it holds no reference to the fragment. Its toasts use
     * the application context, so they still show if the fragment has gone.
     */
    static class ClearCacheTask extends AsyncTask<Void, Void, Integer> {

        Dialog dialog;

        ClearCacheTask(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(AppContext.get(), "正在清理缓存", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            MagicSettings.clearAppCaches();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Toast.makeText(AppContext.get(), "清理完成", Toast.LENGTH_SHORT).show();
            // The reference is cleared after dismissing, so a later call here does nothing.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
