/*
 * Holds a fixed, ordered list of startup tasks in a lazily created singleton and runs all of them
 * against the LiteApplication instance. For each task, init and then asyncInit run back to back on
 * the caller's thread before the next task starts, so asyncInit does not move work to a background
 * thread here. Tasks that need one schedule it themselves, as the interval-based tasks do.
 */
package xin.sparkle.wechatlite.init;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.LiteApplication;
import xin.sparkle.wechatlite.init.tasks.AccessibilityInit;
import xin.sparkle.wechatlite.init.tasks.AppConfigFetchInit;
import xin.sparkle.wechatlite.init.tasks.BrightnessInit;
import xin.sparkle.wechatlite.init.tasks.CoreInit;
import xin.sparkle.wechatlite.init.tasks.DailyCheckInit;
import xin.sparkle.wechatlite.init.tasks.DatabaseInit;
import xin.sparkle.wechatlite.init.tasks.EasyTouchInit;
import xin.sparkle.wechatlite.init.tasks.EmoticonInit;
import xin.sparkle.wechatlite.init.tasks.EmptyInit;
import xin.sparkle.wechatlite.init.tasks.GlideInit;
import xin.sparkle.wechatlite.init.tasks.MineInit;
import xin.sparkle.wechatlite.init.tasks.NoteInit;
import xin.sparkle.wechatlite.init.tasks.WorkbenchInit;

public class InitManager {
    /**
     * The nested holder class is loaded on the first getInstance call, so the manager and its task
     * list are built then and only once.
     */
    static class Holder {
        static InitManager INSTANCE = new InitManager();
    }

    public static InitManager getInstance() {
        return Holder.INSTANCE;
    }

    private final List<IInit> initializers = new ArrayList<>();

    /**
     * The order of adds is the run order, so a task can rely on setup done by any task added above
     * it.
     */
    private InitManager() {
        initializers.add(new CoreInit());
        initializers.add(new GlideInit());
        initializers.add(new AccessibilityInit());
        initializers.add(new DatabaseInit());// database
        initializers.add(new EmptyInit());
        initializers.add(new EmoticonInit());// emoticon
        initializers.add(new MineInit());// mine
        initializers.add(new DailyCheckInit());// daily check
        initializers.add(new EasyTouchInit());// easy touch
        initializers.add(new WorkbenchInit());// workbench
        initializers.add(new BrightnessInit());// brightness
        initializers.add(new NoteInit());// note
        initializers.add(new AppConfigFetchInit());// app config fetch
    }

    /**
     * Each call runs every task again, so calling it a second time would, for example, start a
     * second daily timer in AppConfigFetchInit and DailyCheckInit.
     */
    public void initAll() {
        for (IInit init : initializers) {
            init.init(LiteApplication.getInstance());
            init.asyncInit(LiteApplication.getInstance());
        }
    }
}
