package com.braranex.lockscreenios;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the name of the mobile network the phone is registered on.
 */
public class CarrierNameProvider {
    /**
     * "" when there is no network name (no SIM, or not registered).
     */
    public String getCarrierName(Context context) {
        String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
