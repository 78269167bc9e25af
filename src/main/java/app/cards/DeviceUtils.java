package app.cards;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import team.anterra.player.ApplicationBase;

public class DeviceUtils {

    /**
     * Whether the device runs as a TV (an Android TV box).
     */
    public static boolean isTvBox() {
        UiModeManager manager = (UiModeManager) ApplicationBase.getContext()
                .getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Whether the device is an HDMI stick, as such devices name themselves in their model
     * ("... TV Stick").
     */
    public static boolean isStickBox() {
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("stick");
    }
}
