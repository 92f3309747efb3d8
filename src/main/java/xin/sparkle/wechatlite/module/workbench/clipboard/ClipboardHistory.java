package xin.sparkle.wechatlite.module.workbench.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import xin.sparkle.wechatlite.accessibility.util.JsonUtils;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;
import xin.sparkle.wechatlite.util.ToastUtils;

/**
 * Process-wide singleton that keeps clipboard text as a most-recent-first list. The list is stored
 * as JSON under "ClipboardRecordList".
 */
@SuppressWarnings("deprecation")
public final class ClipboardHistory implements ClipboardManager.OnPrimaryClipChangedListener {

    private static final ClipboardHistory INSTANCE = new ClipboardHistory();

    /**
     * The newest entry is first. Each insert removes an equal entry before adding, so the same
     * text never appears twice.
     */
    final LinkedList<String> records = new LinkedList<>();
    final ClipboardManager clipboardManager;

    private ClipboardHistory() {
        clipboardManager = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardHistory getInstance() {
        return INSTANCE;
    }

    /**
     * Called after every change so the stored list matches the in-memory list.
     */
    private static void saveRecords(List<String> messages) {
        MagicSettings.putString("ClipboardRecordList",
                JsonUtils.toJson(messages));
    }

    private String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("$[\t\r\n ]+", "").replaceAll("[\t\r\n ]+$", "");
    }

    /**
     * Replaces the clip with an empty plain-text clip. Exceptions from the clipboard service are
     * swallowed.
     */
    private void clearClipboard() {
        if (clipboardManager.hasPrimaryClip()) {
            try {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null when there is no clip, no item, or the first item has no text. Otherwise the
     * text is normalized so it compares equal to the stored records.
     */
    private String readClipboardText() {
        return clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemCount() > 0 && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null ?
                normalizeText(clipboardManager.getPrimaryClip().getItemAt(0).getText().toString()) : null;
    }

    /**
     * A missing or unparsable value yields an empty mutable list. A parse failure also shows a
     * toast.
     */
    private static List<String> loadRecords() {
        String json = MagicSettings.getString("ClipboardRecordList");
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> spaces = JsonUtils.fromJson(json, type);
            return null == spaces ? new ArrayList<>() : spaces;
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
            Log.e("readFromFile", e.getMessage());
        }
        return new ArrayList<>();
    }

    public void copyText(String text) {
        ClipData data = ClipData.newPlainText("label", text);
        clipboardManager.setPrimaryClip(data);
    }

    /**
     * Whatever the clipboard holds now is moved to the front, even if it changed while nothing was
     * listening.
     */
    public void init() {
        clipboardManager.addPrimaryClipChangedListener(this);
        List<String> saved = loadRecords();
        String latestClipboardText = readClipboardText();
        records.addAll(saved);
        if (!TextUtils.isEmpty(latestClipboardText)) {
            records.remove(latestClipboardText);
            records.addFirst(latestClipboardText);
        }
    }

    /**
     * If the removed record is what the clipboard currently holds, the clipboard is emptied as
     * well.
     */
    public void removeRecord(String item) {
        if (TextUtils.equals(item, readClipboardText())) {
            clearClipboard();
        }
        records.remove(item);
        saveRecords(records);
    }

    public void clearRecords() {
        records.clear();
        clearClipboard();
        saveRecords(records);
    }

    /**
     * Returns a copy, so callers cannot change the history itself.
     */
    public List<String> getRecords() {
        return new ArrayList<>(records);
    }

    @Override
    public void onPrimaryClipChanged() {
        String text = readClipboardText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        records.remove(text);
        records.addFirst(text);
        // Drops the oldest entry once more than 20 are held.
        if (records.size() > 20) {
            records.removeLast();
        }
        saveRecords(records);
    }
}
