package xin.sparkle.wechatlite;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xin.sparkle.wechatlite.app.AppContext;

@RunWith(RobolectricTestRunner.class)
public class LiteApplicationTest {
    @Test
    public void startSetsAppContext() {
        assertSame(RuntimeEnvironment.getApplication(), LiteApplication.a());
        assertSame(LiteApplication.a(), AppContext.get());
    }
}
