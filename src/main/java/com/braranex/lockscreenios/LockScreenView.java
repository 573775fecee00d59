package com.braranex.lockscreenios;

import android.view.View;

/**
 * A theme view as the lock host sees it: the settings it applies and the view it puts in the
 * window.
 */
public interface LockScreenView extends HomeController {
    void setPasscodeEnabled(boolean enabled);

    void setAcceptPasscode(boolean accept);

    void setNotificationListVisible(boolean visible);

    void setMusicPanelVisible(boolean visible);

    void setControlPanelVisible(boolean visible);

    void setControlPanelBackVisible(boolean visible);

    void set24HourClock(boolean use24Hour);

    void setBatteryVisible(boolean visible);

    void setWallpaper(String name, boolean fromAsset);

    void setPanelText(String text);

    void onPanelIconChanged(String packageName);

    void onPanelTextChanged(String text);

    void setHomeText(String text);

    View getView();

    /** Unregisters what the view registered, once the host has taken it out of its window. */
    void release();
}
