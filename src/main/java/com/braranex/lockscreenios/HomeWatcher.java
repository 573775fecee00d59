/*
 * Turns the system's close-system-dialogs broadcast into home, recent-apps and assist callbacks on
 * one listener. setListener must run before startWatching, because it is what creates the
 * receiver. startWatching registers that receiver on the given context, and stopWatching
 * unregisters and drops it, so watching again needs another setListener call first.
 */
package com.braranex.lockscreenios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
    private IntentFilter filter;
    private DialogReceiver receiver = null;
    private Context context;
    private HomeKeyListener listener;

    public HomeWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        // Replaces any earlier receiver in the field, and stopWatching unregisters only the
        // receiver held here.
        this.receiver = new DialogReceiver();
    }

    public void startWatching() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatching() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Nulling makes a second stopWatching a no-op and makes startWatching do nothing until
            // setListener runs again.
            receiver = null;
        }
    }

    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentAppsKey();

        void onAssistKey();
    }

    class DialogReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";//extra holding the reason
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";//long pressed power
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"; //pressed recent apps
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";//pressed home
        final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra tells which system key closed the dialogs, using the strings
                // above.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts without a reason are ignored. Reasons other than the three handled
                // below, such as the global-actions one, are logged but reach no callback.
                if (reason != null) {
                    Log.e("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            listener.onHomeKey();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            listener.onRecentAppsKey();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_ASSIST)) {
                            listener.onAssistKey();
                        }
                    }
                }
            }
        }
    }
}
