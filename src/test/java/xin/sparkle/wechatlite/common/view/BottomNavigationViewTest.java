/*
 * Tests two custom views built under the app theme. The bottom navigation bar selects one item at
 * a time, tints the selected label with colorPrimary and tells its listener the item id only when
 * the selection changes. EditTextWithDelete shows its delete button only while there is text and
 * clears the text when that button is clicked.
 */
package xin.sparkle.wechatlite.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationViewTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void selectingATabTintsItAndTellsTheListener() {
        BottomNavigationView view = new BottomNavigationView(context, null);
        List<Integer> told = new ArrayList<>();
        // Records every id the bar reports, in order.
        view.setNavigationListener(told::add);
        BottomNavigationItem mine = view.findViewById(R.id.nav_mine);
        BottomNavigationItem emoticon = view.findViewById(R.id.nav_emoticon);

        mine.performClick();
        assertTrue(mine.isSelected());
        assertFalse(emoticon.isSelected());
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        assertEquals(primary, mine.labelView.getCurrentTextColor());
        assertTrue(primary != emoticon.labelView.getCurrentTextColor());
        assertEquals("我的", mine.labelView.getText().toString());

        // the selected tab again: nothing new is told
        mine.performClick();
        emoticon.performClick();
        // Three clicks give only two ids, because clicking the already selected tab reports
        // nothing.
        assertEquals(List.of(R.id.nav_mine, R.id.nav_emoticon), told);
        assertFalse(mine.isSelected());
    }

    @Test
    public void deleteIconClearsTheText() {
        EditTextWithDelete input = new EditTextWithDelete(context);
        // An empty field hides the button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, input.deleteButton.getVisibility());
        input.phoneInput.setText("a@b.cn");
        assertEquals(View.VISIBLE, input.deleteButton.getVisibility());

        input.deleteButton.performClick();
        assertEquals("", input.phoneInput.getText().toString());
        assertEquals(View.INVISIBLE, input.deleteButton.getVisibility());
    }
}
