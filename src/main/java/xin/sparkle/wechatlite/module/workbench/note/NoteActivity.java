/*
 * Edits one to-do note and shows it as an ongoing notification, keyed by a note id. All notes are
 * kept as a JSON map from id to NoteModel under "note_list" in SettingsCache, and every save or
 * delete rewrites the whole map. The note id comes from the launching notification's extra, or
 * else from the "note_inc_id" counter. Confirm saves the note and posts it, and clear cancels and
 * deletes it; both then finish the activity. onCreate also posts every saved note again.
 */
package xin.sparkle.wechatlite.module.workbench.note;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.accessibility.util.JsonUtils;
import xin.sparkle.wechatlite.module.SettingsCache;

/**
 * 待办事项
 */
public class NoteActivity extends AppCompatActivity implements View.OnClickListener {

  EditText titleEdit, contentEdit;
  View clearButton, confirmButton;

  /**
   * Used both as the key in the saved map and as the notification id.
   */
  int noteId;

  NotificationManager notificationManager;

  /**
   * Draws the drawable at its intrinsic size into a new bitmap. It is used for the large icon
   * below API 26.
   */
  public static Bitmap drawableToBitmap(Context context, int id) {
    Drawable drawable = ContextCompat.getDrawable(context, id);
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
        .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
    drawable.draw(c);
    return bitmap;
  }

  static void showNotification(int id, NoteModel noteModel) {
    if (noteModel == null) {
      return;
    }
    String title = noteModel.title;
    String text = noteModel.content;
    NotificationManager manager = (NotificationManager) AppContext.get()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // If both title and text are empty, nothing is saved and no notification is posted or changed.
    if (title.length() > 0 || text.length() > 0) {
      NoteModel model = NoteModel.create(title, text);
      saveNote(id, model);

      Intent intent = new Intent(AppContext.get(), NoteActivity.class);
      intent.putExtra("notification_id", id);
      // The id is used as the request code, so each note gets its own PendingIntent, and
      // FLAG_UPDATE_CURRENT refreshes its extras.
      PendingIntent pending = PendingIntent.getActivity(AppContext.get(), id, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);

      Notification notification;
      // From API 26 notifications need a channel. Creating the same channel id again returns the
      // existing one.
      if (Build.VERSION.SDK_INT >= 26) {
        String channelId = "wechat_lite_workbench_note_id";
        NotificationChannel channel = new NotificationChannel(channelId, "待办",
            NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
        notification = new Notification.Builder(AppContext.get(), channelId)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pending)
            .setFullScreenIntent(pending, true)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_work_todo)
            .setColor(0xAA90)
            .setLargeIcon(Icon.createWithResource(AppContext.get(), R.drawable.logo))
            .setOngoing(true).build();
      } else {
        Notification.Builder builder = new Notification.Builder(AppContext.get())
            .setContentTitle(title)
            .setContentText(text)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pending)
            .setSmallIcon(R.drawable.ic_work_todo)
            .setLargeIcon(drawableToBitmap(AppContext.get(), R.drawable.logo))
            .setColor(0xAA90);
        notification = builder.build();
        // Sets the flags to just the ongoing flag, so the notification stays until it is
        // cancelled.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
      }

      manager.notify(id, notification);
    }
  }

  static void saveNote(int id, NoteModel model) {
    // This is a read-modify-write of the whole stored map.
    Map<Integer, NoteModel> map = loadNotes();
    map.put(id, model);
    SettingsCache.setString("note_list", JsonUtils.toJson(map));
  }

  static void deleteNote(int id) {
    Map<Integer, NoteModel> map = loadNotes();
    map.remove(id);
    SettingsCache.setString("note_list", JsonUtils.toJson(map));
  }

  static TreeMap<Integer, NoteModel> loadNotes() {
    String json = SettingsCache.getString("note_list");
    TreeMap<Integer, NoteModel> map = new TreeMap<>();
    // Empty or unparsable JSON yields an empty map. The TypeToken gives the generic TreeMap type
    // so the result can be cast.
    if (!TextUtils.isEmpty(json)) {
      Type type = new TypeToken<TreeMap<Integer, NoteModel>>() {

      }.getType();
      try {
        map = (TreeMap<Integer, NoteModel>) JsonUtils.fromJson(json, type);
      } catch (Exception e) {
        // Do nothing
      }
    }
    return map;
  }

  public static void restoreNotifications() {
    Map<Integer, NoteModel> map = loadNotes();
    // showNotification saves each note again, so every note rewrites note_list.
    for (Integer id : map.keySet()) {
      NoteModel model = map.get(id);
      showNotification(id, model);
    }
  }

  private int resolveNoteId() {
    int id = getIntent().getIntExtra("notification_id", -1);
    // A non-negative extra means the activity was opened from an existing note's notification.
    if (id >= 0) {
      return id;
    }

    int temp = SettingsCache.getInt("note_inc_id", 0);
    // The modulo keeps new ids non-negative, so they never clash with the -1 default. For example,
    // a stored value of Integer.MAX_VALUE-1 is followed by 0.
    SettingsCache.setInt("note_inc_id", (temp + 1) % Integer.MAX_VALUE);
    return temp;
  }

  void clearNote() {
    notificationManager.cancel(noteId);
    deleteNote(noteId);
    contentEdit.setText("");
    titleEdit.setText("");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.clear:
        clearNote();
        break;
      case R.id.confirm:
        String title = titleEdit.getText().toString();
        String text = contentEdit.getText().toString();
        showNotification(noteId, NoteModel.create(title, text));
        break;
      default:
        // Clicks on other views return without finishing.
        return;
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_note);

    titleEdit = findViewById(R.id.title_et);
    contentEdit = findViewById(R.id.content_et);
    clearButton = findViewById(R.id.clear);
    confirmButton = findViewById(R.id.confirm);

    clearButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    noteId = resolveNoteId();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Map<Integer, NoteModel> map = loadNotes();
    NoteModel model = map.get(noteId);
    // A new id has no saved entry, so its fields start empty.
    model = model != null ? model : new NoteModel();
    titleEdit.setText(model.title);
    contentEdit.setText(model.content);
    restoreNotifications();
  }

  @Keep
  static class NoteModel {

    String title = "", content = "";

    static NoteModel create(String title, String content) {
      NoteModel model = new NoteModel();
      model.title = title;
      model.content = content;
      return model;
    }
  }
}
