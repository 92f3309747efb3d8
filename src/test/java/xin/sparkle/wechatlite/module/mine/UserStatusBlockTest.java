/*
 * Tests UserStatusBlock as the whole content of a plain activity, first while logged out and then
 * after a user is set in UserCenter. In each state it checks the texts and the screen that the
 * unlock button starts.
 */
package xin.sparkle.wechatlite.module.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.account.LoginActivity;
import xin.sparkle.wechatlite.module.account.StandIns;
import xin.sparkle.wechatlite.module.account.UserCenter;
import xin.sparkle.wechatlite.module.pay.ManualPrePayVipDialog;

@RunWith(RobolectricTestRunner.class)
public class UserStatusBlockTest {
    @Rule
    public final TestRule standIns = StandIns.rule();

    @Test
    public void showsLoginWhenLoggedOutAndFollowsTheUserState() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserStatusBlock block = new UserStatusBlock(activity);
        activity.setContentView(block);
        TextView vipDesc = block.findViewById(R.id.vip_desc);
        TextView unlock = block.findViewById(R.id.unlock_vip);
        // The block fills its texts asynchronously, so the logged-out label on the unlock button
        // is awaited.
        StandIns.await(() -> "去登录".contentEquals(unlock.getText()));
        assertEquals("微信Lite v1.5.5", ((TextView) block.findViewById(R.id.app_version)).getText().toString());
        unlock.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing the description first means the next wait can only pass once the block has
        // rewritten it for the new user.
        vipDesc.setText("");
        UserCenter.getInstance().setUserInfo(StandIns.createUser("wang@example.cn"));
        StandIns.await(() -> activity.getString(R.string.txt_vip_desc).contentEquals(vipDesc.getText()));
        // Once a user is set, the same button leads to ManualPrePayVipDialog instead of
        // LoginActivity.
        unlock.performClick();
        assertEquals(ManualPrePayVipDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
