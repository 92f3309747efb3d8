/*
 * Boots the app under Robolectric with WithStandIns and opens one activity chosen by system
 * properties. It draws that activity's decor view into a PNG and lists every visible text. run
 * builds the Intent from start.activity and start.extras, sets the activity up and drains the main
 * looper. It then draws, writes the file, prints the texts and returns them so StartAppTest can
 * assert on them. Native graphics mode makes the Canvas draw real pixels.
 */
package xin.sparkle.wechatlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.account.StandIns;

/**
 * The start command (README): runs the app under Robolectric, opens the activity named by
 * -Dstart.activity (default MainActivity) with the string extras of
 * -Dstart.extras=k1=v1,k2=v2, saves a screenshot PNG to -Dstart.out (default
 * target/screenshot.png) and prints the texts on screen. The stand-in servers the start-up tasks
 * call (account, time) run on 127.0.0.1 before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.WithStandIns.class)
public class StartApp {

    /** LiteApplication whose settings point at the stand-ins before its start-up tasks run. */
    public static class WithStandIns extends LiteApplication {
        @Override
        public void onCreate() {
            // Order matters. AppContext is set before StandIns.setUp runs, and setUp completes
            // before super.onCreate starts the app's start-up tasks.
            AppContext.init(this);
            try {
                StandIns.setUp();
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a setUp failure is rethrown
                // unchecked and the application fails to start.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }

        @Override
        public void onTerminate() {
            try {
                // StandIns are torn down before the application's own onTerminate runs.
                StandIns.tearDown();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onTerminate();
        }
    }

    @Test
    public void start() throws Exception {
        run();
    }

    @SuppressWarnings("unchecked")
    static List<String> run() throws Exception {
        // An unknown class name makes Class.forName throw ClassNotFoundException, which propagates
        // out of run.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                System.getProperty("start.activity", MainActivity.class.getName()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Only the first '=' splits a pair. For start.extras=a=1,b=x=y the extras are a to "1" and
        // b to "x=y". An empty property yields one empty pair, and pairs with no '=' or a leading
        // '=' (eq <= 0) are skipped.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // setup() takes the activity through create, start, resume and visible. Idling then runs
        // posted work so the screen is settled before it is drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The default path is relative, so it resolves against the working directory. mkdirs
        // creates its folder if missing.
        File out = new File(System.getProperty("start.out", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println(text);
        return texts;
    }

    /**
     * Depth-first, parent before children. A view that is not VISIBLE is skipped along with its
     * whole subtree, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
