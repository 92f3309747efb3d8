/*
 * Rebuilds the UserCenter singleton through StandIns.renew to act like a process restart and
 * checks the state it starts in. The stored user is read back, unreadable stored data reads as no
 * user, and refreshing a user the server lacks logs that user out.
 */
package xin.sparkle.wechatlite.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.module.attention.ObjectStorage;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The holder class whose instance field renew replaces.
     */
    private static final String HOLDER = "xin.sparkle.wechatlite.module.account.UserCenter$UserCenterHolder";

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Test
    public void restartReadsTheStoredUserAndAnUnreadableOneAsNone() throws Exception {
        UserCenter.getInstance().setUserInfo(StandIns.createUser("zhao@example.cn"));
        // The new instance reads back the user saved by setUserInfo.
        StandIns.renew(HOLDER);
        assertEquals(UserCenter.UserInfo2.OK, UserCenter.getInstance().stateStream().blockingFirst().status);
        assertEquals("zhao@example.cn", UserCenter.getInstance().getUid());

        // A String in the "account" slot cannot be read as a user, so the next instance starts
        // with none.
        ObjectStorage.writeObject("account", "not a user");
        StandIns.renew(HOLDER);
        assertEquals(UserCenter.UserInfo2.NONE, UserCenter.getInstance().stateStream().blockingFirst().status);
        assertFalse(UserCenter.getInstance().hasUserInfo());
    }

    @Test
    public void refreshLogsOutAUserTheServerDoesNotKnow() throws Exception {
        UserInfo ghost = new UserInfo();
        ghost.uid = "ghost@example.cn";
        // An objectId the server does not have.
        ghost.objectId = "gone";
        UserCenter.getInstance().setUserInfo(ghost);
        UserCenter.getInstance().refreshUserInfo();
        // The refresh answers asynchronously, so the test waits until it has cleared the user.
        StandIns.await(() -> !UserCenter.getInstance().hasUserInfo());
        assertEquals(UserCenter.UserInfo2.NONE, UserCenter.getInstance().stateStream().blockingFirst().status);
    }
}
