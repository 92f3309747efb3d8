/*
 * Goes from ManualPrePayVipDialog's ali_pay button into ManualPayDialogContentBlock and checks the
 * toast for each kind of activation code: empty, unknown, and a created user's uid. It then checks
 * that the buy button opens a view intent.
 */
package xin.sparkle.wechatlite.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.account.StandIns;
import xin.sparkle.wechatlite.module.account.UserCenter;
import xin.sparkle.wechatlite.module.account.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ManualPayDialogContentBlockTest {
    @Rule
    public final TestRule standIns = StandIns.rule();

    @Test
    public void activationCodeIsLookedUpAsAUserAndBuyingGoesToThePayPage() throws Exception {
        ManualPrePayVipDialog prePay = Robolectric.buildActivity(ManualPrePayVipDialog.class).setup().get();
        prePay.findViewById(R.id.ali_pay).performClick();
        Intent next = shadowOf(prePay).getNextStartedActivity();
        // The block is launched with the exact intent the pre-pay screen started, so it receives
        // whatever extras that screen set.
        ManualPayDialogContentBlock dialog = Robolectric.buildActivity(ManualPayDialogContentBlock.class, next).setup().get();
        EditText input = dialog.findViewById(R.id.activate_input);
        View activate = dialog.findViewById(R.id.activate);

        activate.performClick();
        // An empty code is rejected at once, without the awaited lookup that the later cases need.
        assertEquals("激活码不能为空!", ShadowToast.getTextOfLatestToast());

        input.setText("no-such-code");
        activate.performClick();
        StandIns.await(() -> "激活码无效！".equals(ShadowToast.getTextOfLatestToast()));

        UserInfo user = StandIns.createUser("zhou@example.cn");
        // A user's uid is accepted as a code, and for a freshly created user the expected answer
        // is the expired toast.
        input.setText(user.uid);
        activate.performClick();
        StandIns.await(() -> "激活码已到期，请重新购买！".equals(ShadowToast.getTextOfLatestToast()));
        // Even with the expired result, the looked-up user becomes the current one in UserCenter
        // and the screen stays open.
        assertEquals(user.objectId, UserCenter.getInstance().getObjectId());
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.buy_activate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(dialog).getNextStartedActivity().getAction());
    }
}
