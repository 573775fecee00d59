package com.braranex.lockscreenios;

/**
 * What the lock's parts (home page, passcode pad, control center, notification list) call back on
 * the theme view that holds them.
 */
public interface HomeController {
    void setPage(LockHomeThemeXOSView.LockScreenPage page);

    void showPasscode();

    void onPasscodeEntered(String key, boolean fromActionButton);

    void onPasscodeResult(boolean success);

    void setWifiIconVisible(Boolean visible);

    void setBluetoothIconVisible(Boolean visible);
}
