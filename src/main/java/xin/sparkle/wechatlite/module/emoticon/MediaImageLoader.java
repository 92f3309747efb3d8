/*
 * Queries MediaStore for external images, newest first and optionally filtered by a substring of
 * the file path, and groups them into folders by parent directory, with an aggregate folder of all
 * kept images placed first. scanFolders wraps one query in an Observable that emits a single
 * folder list and completes, once per subscription. The singleton keeps one CancellationSignal
 * that is shared across calls: each new query cancels the previous signal and then creates a fresh
 * one. Stored image paths are content URIs built from the row id, while file paths are used only
 * for filtering and grouping.
 */
package xin.sparkle.wechatlite.module.emoticon;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.emoticon.model.ImageFolder;
import xin.sparkle.wechatlite.module.emoticon.model.ImageItem;

public class MediaImageLoader {

    /**
     * Columns are referenced by index elsewhere: [1] is DATA, the file path used for the existence
     * check and the LIKE filter, and [6] is DATE_ADDED, used for the sort order.
     */
    private final static String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };

    private CancellationSignal cancellationSignal;

    private MediaImageLoader() {
        cancellationSignal = new CancellationSignal();
    }

    /**
     * Walks the cursor once. Rows whose file is missing or empty are skipped completely, so they
     * appear neither in a directory folder nor in the aggregate folder.
     */
    private List<ImageFolder> readFolders(Context context, Cursor cursor) {

        if (cursor == null) { // 没有内容
            return new ArrayList<>();
        }

        List<ImageFolder> folders = new ArrayList<>();

        List<ImageItem> images = new ArrayList<>();
        while (cursor.moveToNext()) {

            String name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
            File file = new File(path);

            if (!file.exists() || file.length() <= 0) {
                continue;
            }

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
            int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
            int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[5]));
            long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[7]));

            ImageItem image = new ImageItem();
            image.name = name;
            // The item path is the content URI for the row id; for example, id 42 gives
            // EXTERNAL_CONTENT_URI followed by "/42".
            image.path = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id).toString();
            image.size = size;
            image.width = width;
            image.height = height;
            image.mimeType = mimeType;
            image.addTime = addTime;
            images.add(image);
            File folderFile = file.getParentFile();

            ImageFolder folder = new ImageFolder();
            folder.name = folderFile.getName();
            folder.path = folderFile.getAbsolutePath();

            // Matching uses ImageFolder's equals against this freshly built folder. The first
            // image seen in a directory becomes its cover, which is the newest one because rows
            // come sorted by DATE_ADDED descending.
            if (!folders.contains(folder)) {
                List<ImageItem> folderImages = new ArrayList<>();
                folderImages.add(image);
                folder.cover = image;
                folder.images = folderImages;
                folders.add(folder);
            } else {
                ImageFolder existing = folders.get(folders.indexOf(folder));
                existing.images.add(image);
            }
        }

        // The aggregate folder, with path "/", is added only when at least one row survived the
        // file checks, so a query with no usable images returns an empty list.
        if (cursor.getCount() > 0 && images.size() > 0) {
            ImageFolder folder = new ImageFolder();
            folder.name = context.getResources().getString(R.string.txt_all_images);
            folder.path = "/";
            folder.cover = images.get(0);
            folder.images = images;
            folders.add(0, folder);
        }

        return folders;
    }


    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once.
     */
    private static class Holder {
        static MediaImageLoader INSTANCE = new MediaImageLoader();
    }

    public static MediaImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The finally block closes the cursor even if readFolders throws; Observable.create turns such
     * an exception into onError for the subscriber.
     */
    private void emitFolders(Context context, String selectionFolder, ObservableEmitter emitter) {
        Cursor cursor = queryImages(context.getApplicationContext(), selectionFolder);
        try {
            List<ImageFolder> folders = readFolders(context.getApplicationContext(), cursor);
            emitter.onNext(folders);
            emitter.onComplete();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private Cursor queryImages(Context context, final String selectionFolder) {
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty folder means no filter. Otherwise DATA must contain the text anywhere;
        // for example, "Pictures" matches both /a/Pictures/x.jpg and /b/MyPictures/y.png.
        if (!TextUtils.isEmpty(selectionFolder)) {
            selection = PROJECTION[1] + " like ?";
            selectionArgs = new String[]{"%" + selectionFolder + "%"};
        }

        // Cancel the previous query before starting a new one
        cancellationSignal.cancel();
        // A cancelled signal stays cancelled, so a new one is needed for this query to run.
        cancellationSignal = new CancellationSignal();
        return ContentResolverCompat.query(
                context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                selection,
                selectionArgs,
                PROJECTION[6] + " DESC",
                cancellationSignal);
    }

    /**
     * The query runs on the subscribing thread, and it runs again for each subscription, unless
     * the caller applies subscribeOn.
     */
    public Observable<List<ImageFolder>> scanFolders(Context context, final String selectionFolder) {
        return Observable.create((ObservableOnSubscribe<List<ImageFolder>>) emitter ->
                emitFolders(context, selectionFolder, emitter)
        );
    }

}
