package xin.sparkle.wechatlite;

import android.app.Application;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.init.tasks.BrightnessInit;
import xin.sparkle.wechatlite.init.tasks.CoreInit;

public class LiteApplication extends Application {
    private static LiteApplication sInstance;

    public static Application a() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Until every start-up task compiles, only the ones that do run here, in InitManager's
        // order; the start issue replaces this with InitManager.getInstance().initAll().
        for (IInit init : new IInit[]{new CoreInit(), new BrightnessInit()}) {
            init.init(this);
            init.asyncInit(this);
        }
    }
}
