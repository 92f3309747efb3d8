package xin.sparkle.wechatlite.module.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.module.emoticon.EmoticonTestSupport.*;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.database.AppDatabase;

@RunWith(RobolectricTestRunner.class)
public class EmoticonFragmentTest {

    private static TodoEmoticonFragment page(EmoticonFragment host, Class<?> page) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.getClass() == page) {
                return (TodoEmoticonFragment) f;
            }
        }
        throw new AssertionError(page);
    }

    /** Shows the page; a long press enters select mode (the bin shows) and a tap selects. */
    private static void select(EmoticonFragment host, int page, RecyclerView list) {
        ((ViewPager) host.getView().findViewById(R.id.emoticon_pager)).setCurrentItem(page, false);
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, host.getView().findViewById(R.id.recycle_bin).getVisibility());
        row(list, 0).performClick();
    }

    @Test
    public void bothPagesListAndTheBinDeletesTheSelection() {
        startApp();
        emoticon("/sdcard/lib.png", "library one");
        link("/sdcard/lib.png", "cat");
        emoticon("/sdcard/todo.png", "todo one");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EmoticonFragment host = EmoticonFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        // Child pages are added asynchronously, so the looper runs until both exist and then until
        // each list has loaded its one row.
        waitFor(() -> host.getChildFragmentManager().getFragments().size() == 2);
        RecyclerView library = page(host, LibraryEmoticonFragment.class).recyclerView;
        RecyclerView todo = page(host, TodoEmoticonFragment.class).recyclerView;
        waitFor(() -> library.getAdapter().getItemCount() == 1 && todo.getAdapter().getItemCount() == 1);

        View bin = host.getView().findViewById(R.id.recycle_bin);
        // Selects row 0 on page 0 and then on page 1; the bin then acts on the page shown, here
        // page 1.
        select(host, 0, library);
        select(host, 1, todo);
        bin.performClick();
        assertEquals(View.GONE, bin.getVisibility());
        assertTrue(AppDatabase.getInstance().emoticonDao().findByUrl("/sdcard/todo.png").isEmpty());
        // the emptied page's edit button sends none of the deleted emoticons
        waitFor(() -> todo.getAdapter().getItemCount() == 0);
        page(host, TodoEmoticonFragment.class).floatButton.performClick();
        assertTrue(((List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("all_emotions")).isEmpty());
        // The library emoticon survives the first deletion.
        assertEquals(1, AppDatabase.getInstance().emoticonDao().findByUrl("/sdcard/lib.png").size());

        ((ViewPager) host.getView().findViewById(R.id.emoticon_pager)).setCurrentItem(0, false);
        bin.performClick();
        assertTrue(AppDatabase.getInstance().emoticonDao().findByUrl("/sdcard/lib.png").isEmpty());
        assertTrue(AppDatabase.getInstance().emoticonLabelDao().findByImageUrl("/sdcard/lib.png").isEmpty());
    }
}
