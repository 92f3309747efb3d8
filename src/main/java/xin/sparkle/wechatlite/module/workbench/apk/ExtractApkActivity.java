package xin.sparkle.wechatlite.module.workbench.apk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.common.GridSpacingDecoration;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.common.adapter.ItemListAdapter;
import xin.sparkle.wechatlite.common.adapter.PagerAdapterFactory;
import xin.sparkle.wechatlite.module.easytouch.chosen.AppListFragment;
import xin.sparkle.wechatlite.util.AppListLoader;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.util.ToastUtils;

/**
 * Two tabs list user apps and system apps. Picking one opens the document picker, then the app's
 * APK is copied to the chosen document.
 */
public class ExtractApkActivity extends SupportBackActivity implements AppListFragment.AppSelectListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    PagerAdapter pagerAdapter;
    /**
     * The app whose save location is being requested. It is set in requestSaveLocation and reset
     * by clearPendingApp.
     */
    ApplicationInfo pendingApp;
    /**
     * Collects the subscriptions made in loadApps and handleSaveResult.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Deletes the document the picker just created so a failed copy leaves no partial file, then
     * reports the error. Throws if the document cannot be found.
     */
    private static void onExtractError(Intent intent, ApplicationInfo app, Throwable throwable) throws FileNotFoundException {
        ContentResolver contentResolver = AppContext.get().getContentResolver();
        DocumentsContract.deleteDocument(contentResolver, intent.getData());
        ToastUtils.show(app.loadLabel(AppContext.get().getPackageManager()) + "提取失败！Error：" + throwable.getMessage());
    }

    /**
     * The copy goes to the URI carried by the picker result.
     */
    private void extractApk(Intent intent, Uri data) throws IOException {
        ApkCopier.copyApk(pendingApp, intent.getData());
    }

    /**
     * Request code 1 ties the picker result back to onActivityResult. The suggested file name is
     * the app label plus ".apk".
     */
    private void requestSaveLocation(ApplicationInfo applicationInfo) {
        // when you create document, you need to add the category
        PackageManager pm = getPackageManager();
        CharSequence appName = applicationInfo.loadLabel(pm);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_TITLE, appName + ".apk");
        startActivityForResult(intent, 1);
        // The result arrives later through onActivityResult, so setting this after starting the
        // picker is still in time.
        pendingApp = applicationInfo;
    }

    /**
     * A null intent or a null URI means the picker returned no document, so only a "cancelled"
     * toast is shown.
     */
    private void handleSaveResult(ApplicationInfo app, final Intent intent) {
        if (null != intent && null != intent.getData()) {
            Disposable disposable = Observable.just(intent.getData())
                    .doOnNext((Consumer<Uri>) data -> extractApk(intent, data))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(this::clearPendingApp)
                    .subscribe((Consumer<Uri>) ExtractApkActivity::onExtractSuccess, (Consumer<Throwable>) e -> onExtractError(intent, app, e));
            disposables.add(disposable);
        } else {
            ToastUtils.show("取消提取");
        }
    }

    private void clearPendingApp() {
        pendingApp = null;
    }

    private static void onExtractSuccess(Uri uri) {
        ToastUtils.show("提取成功！");
    }

    private void bindAppList(RecyclerView view, List<ApplicationInfo> apps) {
        view.setAdapter(new ItemListAdapter(apps, this));
    }

    private static void logError(Throwable e) {
        Log.e("error", e.getMessage());
    }

    /**
     * Each tab has its own list. isSystem picks which group of apps is loaded into it.
     */
    private void loadApps(RecyclerView view, boolean isSystem) {
        view.setLayoutManager(new LinearLayoutManager(this));
        view.addItemDecoration(new GridSpacingDecoration(1, DensityUtil.dp2px(2.0F), true));
        Disposable disposable = AppListLoader.load(isSystem)
                .subscribe((Consumer<List<ApplicationInfo>>) apps -> bindAppList(view, apps), (Consumer<Throwable>) ExtractApkActivity::logError);
        disposables.add(disposable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless an app is pending, so a result with code 1 but no pending app does
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != pendingApp) {
            handleSaveResult(pendingApp, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager_common);
        setupActionBar();
        tabLayout = (TabLayout) findViewById(R.id.tabs_parent);
        viewPager = (ViewPager) findViewById(R.id.pager);
        List<View> views = new ArrayList<>();
        RecyclerView recyclerView1 = new RecyclerView(this);
        RecyclerView recyclerView2 = new RecyclerView(this);
        views.add(recyclerView1);
        views.add(recyclerView2);
        // The first page holds user apps and the second holds system apps, matching the order of
        // the titles below.
        loadApps(recyclerView1, false);
        loadApps(recyclerView2, true);
        List<CharSequence> titles = Arrays.asList("用户应用", "系统应用");
        pagerAdapter = PagerAdapterFactory.create(this, views, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onListFragmentInteraction(ApplicationInfo app) {
        requestSaveLocation(app);
    }
}
