/*
 * A quick settings tile that mirrors and toggles the brightness overlay: listening and each click
 * refresh the tile from the overlay's enabled state, and a click stores the new switch value in
 * preferences before applying it to the overlay.
 */
package xin.sparkle.brightness.library.service;

import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.IntentFactoryHolder;
import xin.sparkle.brightness.library.settings.DisplayUtils;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

/**
 * 快捷设置磁贴：点击开关遮罩层
 */
public class QSTileService extends TileService {

    /**
     * Opens the primary (home) screen; the context may be the application, so it starts a new task.
     */
    public static void openHome(Context context) {
        Intent intent = IntentFactoryHolder.getIntentFactory().createPrimaryIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
    }

    /**
     * Without overlay permission the home screen opens, where the switch asks for it.
     */
    @Override
    public void onClick() {
        BrightnessOverlay overlay = BrightnessOverlay.getInstance(this);
        boolean enabled = !overlay.isEnabled();
        // Only turning the overlay on needs the permission; turning it off goes ahead without it.
        if (enabled && DisplayUtils.needsOverlayPermission(this)) {
            openHome(this);
            return;
        }
        // The preference is written before the overlay changes, so the stored switch matches the
        // state the tile then shows.
        SettingsHelper.getPrefs(this).edit().putBoolean(PrefKeys.switchKey, enabled).apply();
        overlay.setEnabled(enabled);
        overlay.runAllExcept(null);
        updateTile();
    }

    private void updateTile() {
        Tile tile = getQsTile();
        // getQsTile returns null when the tile is not bound; the refresh is skipped then.
        if (tile == null) return;
        tile.setState(BrightnessOverlay.getInstance(this).isEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }
}
