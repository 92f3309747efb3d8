/*
 * Opens the emoticon editor on the second of two stored emoticons and checks that edits on its
 * pager page reach the database. The description is saved on focus loss, and labels are created,
 * unlinked, relinked, renamed and deleted through chips and a long-press dialog. Blank and
 * duplicate label names must be refused. openEditor runs before each test and keeps, in the page
 * field read by every helper, the page whose path text is URL. labelsOf queries the join table for
 * URL, so assertions reflect stored state rather than the screen.
 */
package xin.sparkle.wechatlite.module.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.module.emoticon.EmoticonTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.Label;
import xin.sparkle.wechatlite.database.model.InnerJoinLabelResult;
import xin.sparkle.wechatlite.module.emoticon.editor.EmoticonEditPagerItem;

@RunWith(RobolectricTestRunner.class)
public class EditEmoticonActivityTest {
    /**
     * Path of the edited emoticon, used both to pick its page and as its database key.
     */
    static final String URL = "/sdcard/a.png";
    EditEmoticonActivity activity;
    View page;

    @Before
    public void openEditor() {
        startApp();
        Emoticon first = emoticon("/sdcard/first.png", "first");
        Emoticon emoticon = emoticon(URL, "old");
        // click_index 1 selects the second emoticon, as the pager's current item is checked to
        // confirm.
        Intent intent = new Intent().putExtra("all_emotions", new ArrayList<>(Arrays.asList(first, emoticon)))
                .putExtra("click_index", 1);
        activity = Robolectric.buildActivity(EditEmoticonActivity.class, intent).setup().get();
        // Pages are built after background work, so the looper runs until an edit page appears.
        waitFor(() -> find(activity.getWindow().getDecorView(), EmoticonEditPagerItem.class) != null);
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        // The pager may hold neighbouring pages as well, so the one showing URL is chosen by its
        // path text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (URL.equals(((TextView) pager.getChildAt(i).findViewById(R.id.path)).getText().toString())) {
                page = pager.getChildAt(i);
            }
        }
    }

    private static List<String> labelsOf() {
        List<String> names = new ArrayList<>();
        for (InnerJoinLabelResult result : AppDatabase.getInstance().labelJoinDao().getLabelsByEmoticon(URL)) {
            names.add(result.name);
        }
        return names;
    }

    private ViewGroup chips(int id) {
        return page.findViewById(id);
    }

    private void createLabel(String name) {
        ViewGroup selected = chips(R.id.flexbox_selected_labels);
        // The last chip in the selected row opens the create field; the name is then typed and
        // confirmed.
        selected.getChildAt(selected.getChildCount() - 1).performClick();
        ((EditText) page.findViewById(R.id.create_et)).setText(name);
        page.findViewById(R.id.create_confirm).performClick();
    }

    private Dialog labelDialog() {
        // A long press on the first optional chip opens that label's dialog, fetched as the latest
        // dialog shown.
        chips(R.id.flexbox_optional_labels).getChildAt(0).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savesDescriptionAndManagesLabels() {
        EditText desc = page.findViewById(R.id.desc);
        // Focus is taken and then cleared because the description is written when the field loses
        // focus.
        desc.requestFocus();
        desc.setText("smiling cat");
        desc.clearFocus();
        assertEquals("smiling cat", AppDatabase.getInstance().emoticonDao().findByUrl(URL).get(0).desc);

        createLabel("cute");
        assertEquals(Arrays.asList("cute"), labelsOf());
        // Tapping a selected chip unlinks the label, and tapping it in the optional row links it
        // again.
        chips(R.id.flexbox_selected_labels).getChildAt(0).performClick();
        assertTrue(labelsOf().isEmpty());
        chips(R.id.flexbox_optional_labels).getChildAt(0).performClick();
        assertEquals(Arrays.asList("cute"), labelsOf());

        Dialog dialog = labelDialog();
        dialog.findViewById(R.id.rename).performClick();
        ((EditText) dialog.findViewById(R.id.new_name_et)).setText("funny");
        dialog.findViewById(R.id.rename_confirm).performClick();
        assertEquals(Arrays.asList("funny"), labelsOf());

        // Delete removes both the link and the label row itself.
        labelDialog().findViewById(R.id.delete).performClick();
        assertTrue(labelsOf().isEmpty());
        assertTrue(AppDatabase.getInstance().labelDao().getAll().isEmpty());

        // Tapping the image shows the preview dialog. The activity has already set RESULT_OK with
        // both emoticons in its result.
        page.findViewById(R.id.image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImagePreviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, ((List<?>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("result_selected_emotions")).size());
    }

    @Test
    public void blankAndDuplicateLabelNamesAreRefused() {
        createLabel("  ");
        // A blank name is refused with a toast and creates no label.
        assertEquals("标签不能为空!", ShadowToast.getTextOfLatestToast());
        createLabel("cute");
        createLabel("cute");
        assertEquals("该标签已存在!", ShadowToast.getTextOfLatestToast());
        List<Label> labels = AppDatabase.getInstance().labelDao().getAll();
        // The second "cute" attempt is refused, so only one label exists.
        assertEquals(1, labels.size());
        Dialog dialog = labelDialog();
        dialog.findViewById(R.id.rename).performClick();
        ((EditText) dialog.findViewById(R.id.new_name_et)).setText("cute");
        dialog.findViewById(R.id.rename_confirm).performClick();
        assertEquals("该标签已存在!", ShadowToast.getTextOfLatestToast());
        // Renaming to an existing name shows the refusal toast and leaves the dialog open.
        assertTrue(dialog.isShowing());
    }
}
