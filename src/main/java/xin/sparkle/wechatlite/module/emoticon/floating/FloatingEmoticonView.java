/*
 * Hosts the floating emoticon picker window. show builds the adapter once and queries stored
 * emoticons for a keyword on an io thread. When settings and the network allow, it then appends
 * remote search results behind a loading placeholder. A tap is forwarded to the caller's listener,
 * and every choice is then saved on an io thread, creating label, emoticon and session rows as
 * needed; a long press opens EditEmoticonActivity instead of saving a session. The local query and
 * the remote search share one CompositeDisposable, which is cleared on detach. The back key,
 * outside touches and empty results hide the window through PopupManager.
 */
package xin.sparkle.wechatlite.module.emoticon.floating;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.AccessibilityListener;
import xin.sparkle.wechatlite.common.DragTouchListener;
import xin.sparkle.wechatlite.common.GridSpacingDecoration;
import xin.sparkle.wechatlite.database.DatabaseHolder;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.Label;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.emoticon.EditEmoticonActivity;
import xin.sparkle.wechatlite.module.emoticon.popup.PopupManager;
import xin.sparkle.wechatlite.net.SearchService;
import xin.sparkle.wechatlite.storage.CacheFiles;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.util.ListUtils;
import xin.sparkle.wechatlite.util.ToastUtils;

public class FloatingEmoticonView extends FrameLayout {

    RecyclerView recyclerView;
    EmoticonAdapter adapter;
    CompositeDisposable disposables = new CompositeDisposable();

    public FloatingEmoticonView(Context context, WindowManager.LayoutParams params) {
        super(context);
        inflate(context, R.layout.layout_floating_emoticon_window, this);
        recyclerView = findViewById(R.id.recycler_view);
        // Raises the view's elevation so it draws above sibling content.
        setTranslationZ(30);
        findViewById(R.id.drag).setOnTouchListener(new DragTouchListener(context, params, this));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending local query or remote search so its callback cannot touch the adapter
        // once the window is gone.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * The adapter and layout manager are created only on the first call. The click listener is
     * replaced on every call so that it captures the current keyword and caller.
     */
    public void show(String keyword, AccessibilityListener listener) {
        if (adapter == null) {
            adapter = new EmoticonAdapter(getContext());
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new GridSpacingDecoration(1, 1, true));
            recyclerView.setAdapter(adapter);
        }
        adapter.setClickListener(new AccessibilityListener() {
            @Override
            public void onChoose(int which, String desc, String path, EmoticonLabel session) {
                handleChoice(listener, keyword, which, desc, path, session);
            }
        });
        // The database is read on an io thread, and showResults runs on the main thread because it
        // touches the adapter.
        disposables.add(Observable
            .create(new ObservableOnSubscribe<List>() {
                @Override
                public void subscribe(ObservableEmitter<List> emitter) throws Exception {
                    queryLocalEmoticons(keyword, emitter);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List>() {
                @Override
                public void accept(List list) throws Exception {
                    showResults(keyword, list);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Errors from the local query are dropped, so the window is left as it was.
                    ignoreError(throwable);
                }
            }));
    }

    /**
     * 查询本地表情包
     *
     * @param keyword 搜索关键字
     * @param emitter 输出回调
     */
    private static void queryLocalEmoticons(String keyword, ObservableEmitter emitter) {
        // With fuzzy matching on, the keyword cat is sent as %cat%, otherwise as cat. Labels and
        // descriptions are toggled separately.
        String label = SettingsCache.getBoolean("emoticon_match_blur_label") ? "%" + keyword + "%" : keyword;
        String desc = SettingsCache.getBoolean("emoticon_match_blur_desc") ? "%" + keyword + "%" : keyword;
        emitter.onNext(DatabaseHolder.getDatabase().emoticonLabelDao().search(label, desc));
        emitter.onComplete();
    }

    /**
     * 显示结果
     *
     * @param keyword      搜索关键字
     * @param localResults 搜索结果
     */
    private void showResults(String keyword, List localResults) {
        boolean forceLocalImagesWhenMobile = SettingsCache.getBoolean("emoticon_enable_only_wifi");
        boolean mobileNet = !DensityUtil.isWifi(getContext());
        boolean netImages = SettingsCache.getBoolean("emoticon_net_images");
        // Remote search is skipped when network images are off, or when wifi-only is set and the
        // device is not on wifi. In that case only local results are shown.
        if ((forceLocalImagesWhenMobile && mobileNet) || !netImages) {
            adapter.setEmoticons(localResults);
        } else {
            // forceShow is true when nothing local was found. A failed or empty remote search then
            // hides the window instead of leaving it empty.
            boolean forceShow = ListUtils.isEmpty(localResults);
            //加上加载占位符
            localResults.add(EmoticonAdapter.loadingMarker);
            adapter.setEmoticons(localResults);
            searchRemoteEmoticons(keyword, forceShow);
        }
    }

    /**
     * 搜索远程表情
     */
    private void searchRemoteEmoticons(CharSequence keyword, boolean forceShow) {
        // Cancels any earlier remote search and drops the finished local query. A cleared
        // CompositeDisposable can still accept new disposables.
        disposables.clear();
        Disposable disposable = SearchService.getInstance()
            .search(String.valueOf(keyword))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> urls) throws Exception {
                    onSearchResult(forceShow, urls);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    onSearchError(forceShow, e);
                }
            });
        disposables.add(disposable);
    }

    private void onSearchError(boolean isShow, Throwable e) {
        Log.e("net", String.valueOf(e.getMessage()));
        // With no local results the window is hidden. Otherwise an empty append just removes the
        // loading placeholder.
        if (isShow) {
            hideWindow();
        } else {
            if (adapter != null) {
                adapter.appendRemoteUrls(new ArrayList());
            }
        }

    }

    /**
     * 搜索结果
     */
    private void onSearchResult(boolean isShow, List<String> emoticonList) {
        // With local results present, an empty remote list still reaches appendRemoteUrls, which
        // removes the placeholder.
        if (ListUtils.isEmpty(emoticonList)) {
            if (isShow) {
                hideWindow();
                return;
            }
        }
        adapter.appendRemoteUrls(emoticonList);
    }

    /**
     * 处理选择表情
     */
    private void handleChoice(final AccessibilityListener listener, final String keyword, final int which, final String desc, final String path, final EmoticonLabel session) {
        // which is 0 for a tap and 1 for a long press (see EmoticonAdapter.ImageViewHolder.bind).
        // Only a tap is forwarded to the caller, and that happens before saving.
        if (which == 0) {
            listener.onChoose(which, desc, path, session);
        }
        // Saving runs on an io thread with no observeOn, so database calls stay off the main
        // thread. It is not added to disposables, so it finishes even after detach. Failures go
        // through postError.
        Observable
            .just("")
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String string) throws Exception {
                    saveChoice(which, String.valueOf(keyword), desc, path, session);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    postError(throwable);
                }
            });
    }

    /**
     * 保存选择的表情包
     */
    private void saveChoice(int which, String keyword, String originUrl, String localPath, EmoticonLabel session) {
        // originUrl is the item's description and localPath its path. An existing session is not
        // stored again. A tap refreshes its updateTime, and a long press opens the editor for
        // emoticons whose url equals its username.
        if (session != null) {
            // A tap on a stored item only refreshes its updateTime. A long press opens the editor
            // for emoticons whose url equals the session's username, and openEditor does nothing
            // if none match.
            if (which == 0) {
                session.updateTime = System.currentTimeMillis();
                DatabaseHolder.getDatabase().emoticonLabelDao().update(session);
            } else {
                openEditor(DatabaseHolder.getDatabase().emoticonDao().findByUrl(session.username));
            }
            return;
        }
        //缓存图片
        String path = CacheFiles.cache(originUrl != null && originUrl.startsWith("/") ? originUrl : localPath);
        //添加未分类
        List<Long> labels = DatabaseHolder.getDatabase().labelDao().findIdsByEitherName(keyword, ".\u672a\u5206\u7c7b");
        // path is the cached copy of originUrl when it is an absolute file path (starts with "/"),
        // otherwise of localPath. It keys both the emoticon and the session below.
        long labelId;
        // If neither the keyword nor the fixed fallback name matches a label, that fallback label
        // is created and its inserted id is used. Otherwise the first returned id is taken.
        if (ListUtils.isEmpty(labels)) {
            Label label = new Label();
            label.name = ".\u672a\u5206\u7c7b";
            labelId = DatabaseHolder.getDatabase().labelDao().insert(label);
        } else {
            labelId = labels.get(0);
        }
        //添加表情包
        List<Emoticon> emoticonList = DatabaseHolder.getDatabase().emoticonDao().findByUrl(path);
        // A new emoticon is also added to the list, so a long press on a fresh item still gives
        // openEditor something to open.
        if (ListUtils.isEmpty(emoticonList)) {
            Emoticon emoticon = new Emoticon();
            emoticon.imageUrl = path;
            emoticon.desc = keyword;
            DatabaseHolder.getDatabase().emoticonDao().insert(emoticon);
            emoticonList.add(emoticon);
        }
        //添加会话
        if (which == 0) {
            // The new session is keyed by the cached path, and its description is originUrl, which
            // for a remote item is its url.
            EmoticonLabel newSession = new EmoticonLabel();
            newSession.labelId = labelId;
            newSession.username = path;
            newSession.updateTime = System.currentTimeMillis();
            newSession.description = originUrl;
            // Deleting before inserting lets a stored row that the DAO matches to newSession be
            // replaced by the fresh one.
            DatabaseHolder.getDatabase().emoticonLabelDao().delete(newSession);
            DatabaseHolder.getDatabase().emoticonLabelDao().insert(newSession);
        } else {
            openEditor(emoticonList);
        }
    }

    private void openEditor(List<Emoticon> emoticonList) {
        if (ListUtils.isEmpty(emoticonList)) {
            return;
        }
        Intent intent = new Intent(getContext(), EditEmoticonActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("all_emotions", (Serializable) emoticonList);
        // The editor receives the whole list and starts at its first entry.
        intent.putExtra("click_index", 0);
        getContext().startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back is consumed and hides the window. Every other key gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideWindow();
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Used for the local query, whose failures leave the window unchanged.
     */
    private static void ignoreError(Throwable exception) {
    }

    private static void postError(final Throwable e) {
        // The error arrives on an io thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logError(e);
            }
        });
    }

    private static void logError(Throwable e) {
        ToastUtils.show(e.getMessage());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Android delivers ACTION_OUTSIDE for touches outside the window only when that window
        // watches outside touches. Here such a touch closes the picker.
        if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
            return super.onTouchEvent(event);
        } else {
            hideWindow();
        }
        return true;
    }

    private void hideWindow() {
        // PopupManager owns the window, so every hide path in this class goes through it.
        PopupManager.getInstance().hide();
    }
}
