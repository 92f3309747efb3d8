/*
 * Runs MagicSettings.initDefaults synchronously, before later tasks such as EasyTouchInit read
 * settings through SettingsCache.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

public class MineInit implements IInit {
    @Override
    public void init(Application application) {
        MagicSettings.initDefaults();
    }

    @Override
    public void asyncInit(Application application) {

    }
}
