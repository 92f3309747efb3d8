/*
 * Walks the e-mail login screen through the StandIns servers. A malformed address is refused, and
 * a valid one gets a code by mail and disables the send button. A wrong code is refused and leaves
 * no user. The mailed code finishes the activity with a user that matches the one on the account
 * server.
 */
package xin.sparkle.wechatlite.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.view.EditTextWithDelete;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final TestRule standIns = StandIns.rule();

    @Test
    public void mailedCodeLogsInAndCreatesTheUser() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The e-mail address is typed into the phone field's input.
        TextView email = ((EditTextWithDelete) activity.findViewById(R.id.phone_editView)).getEditPhoneInput();
        TextView send = activity.findViewById(R.id.validate_code_tv);
        TextView codeInput = activity.findViewById(R.id.code_input);
        TextView login = activity.findViewById(R.id.login_button);

        // a tap on the code input focuses it and shows the keyboard
        codeInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(codeInput.isFocused());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        email.setText("not-an-email");
        send.performClick();
        StandIns.await(() -> "邮箱格式不对".equals(ShadowToast.getTextOfLatestToast()));
        // The send button stays enabled because no countdown is running.
        assertTrue("a refused e-mail starts no countdown", send.isEnabled());

        email.setText("li@example.cn");
        send.performClick();
        StandIns.await(() -> "验证码发送成功，请查收！".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays disabled while the resend countdown runs.
        assertFalse(send.isEnabled());
        // Read from the last mail the SMTP server received for the address, and null would mean no
        // mail with a 4-digit code.
        String code = StandIns.codeMailedTo("li@example.cn");
        assertNotNull(code);

        // Picks a code that cannot match the real one: 1234, or 4321 when the mailed code is 1234.
        codeInput.setText(code.equals("1234") ? "4321" : "1234");
        login.performClick();
        StandIns.await(() -> "验证码不正确!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed check must not log anyone in.
        assertFalse(UserCenter.getInstance().hasUserInfo());

        codeInput.setText(code);
        login.performClick();
        // Success finishes the activity, and waiting for that also runs the login's posted work.
        StandIns.await(activity::isFinishing);
        UserInfo user = UserCenter.getInstance().getUserInfo();
        assertEquals("li@example.cn", user.uid);
        // The logged-in user's objectId equals the server record, so login created or found that
        // same user there.
        assertEquals(user.objectId, AccountService.getInstance().queryUser("li@example.cn").blockingFirst().results.get(0).objectId);
    }
}
