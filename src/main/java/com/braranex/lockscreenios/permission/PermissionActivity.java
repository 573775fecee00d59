/*
 * Shows one tappable row for each permission or special access the lock screen still lacks, and
 * hides rows that are already granted. Each row's click handler opens the matching system screen
 * or the runtime permission dialog. updatePermissionViews runs the five checks at creation and
 * again in onResume, so returning from a settings screen refreshes the rows. Once every check
 * passes, it closes this screen and opens SettingActivity. A single loaded animation is attached
 * to all five rows, started once, and cancelled when the activity is destroyed.
 */
package com.braranex.lockscreenios.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.MusicControlService;
import com.braranex.lockscreenios.NotificationLisenerIOSService;
import com.braranex.lockscreenios.PopupNotificationPermissionActivity;
import com.braranex.lockscreenios.setting.SettingActivity;

public class PermissionActivity extends Activity {

    private LinearLayout notificationAccessLayout;
    private LinearLayout cameraAccessLayout;
    private LinearLayout systemSettingLayout;
    private LinearLayout doNotDisturbLayout;
    private LinearLayout overlayLayout;
    final int defaultValue = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * One instance shared by all five rows, so they animate together.
     */
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        prefs = getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        editor = prefs.edit();

        loadAnimation();

        notificationAccessLayout = findViewById(R.id.notification_access);
        notificationAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is started after the settings screen, so it appears on top of it.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);

                Intent popupIntent = new Intent(PermissionActivity.this, PopupNotificationPermissionActivity.class);
                startActivity(popupIntent);

            }
        });

        cameraAccessLayout = findViewById(R.id.camera_access);
        cameraAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the same three permissions that hasRuntimePermissions checks, so
                // granting all of them hides this row on the next refresh.
                ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        });

        systemSettingLayout = findViewById(R.id.modify_system_setting);
        systemSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the write-settings page for this app rather than a
                // general list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        doNotDisturbLayout = findViewById(R.id.change_do_not_disturb);
        doNotDisturbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            }
        });

        overlayLayout = findViewById(R.id.draw_over_other_app);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(overlayIntent);
            }
        });

        // Rows are hidden before the animation starts, and the whole screen may already finish
        // here if nothing is missing.
        updatePermissionViews();
        notificationAccessLayout.setAnimation(animation);
        cameraAccessLayout.setAnimation(animation);
        systemSettingLayout.setAnimation(animation);
        doNotDisturbLayout.setAnimation(animation);
        overlayLayout.setAnimation(animation);
        animation.start();
    }

    private void loadAnimation(){
        animation = AnimationUtils.loadAnimation(this, R.anim.permission_up_down);
    }

    /**
     * Below Android M this access needs no runtime grant, so the result is true.
     */
    private boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * All three must be granted; if any one is missing, the camera row stays visible.
     */
    private boolean hasRuntimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * Asks NotificationManager whether do-not-disturb policy access is granted; below Android M
     * the answer is true.
     */
    private boolean hasDoNotDisturbAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                return notificationManager.isNotificationPolicyAccessGranted();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The secure setting lists enabled listener components as flattened names, or is null when
     * none are enabled. Both services must appear in it as substrings for the result to be true.
     */
    private boolean hasNotificationListenerAccess() {

        ComponentName cn = new ComponentName(this, NotificationLisenerIOSService.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        final boolean notificationListenerEnabled = flat != null && flat.contains(cn.flattenToString());


        ComponentName cn2 = new ComponentName(this, MusicControlService.class);
        String flat2 = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        final boolean musicControlEnabled = flat2 != null && flat2.contains(cn2.flattenToString());

        return notificationListenerEnabled && musicControlEnabled;
    }

    /**
     * Reversed sense compared with the other checks: true means overlay permission is still
     * missing (Android M and up only).
     */
    private boolean needsOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row is visible only while its check fails. The final condition repeats all five checks,
     * so a row hidden here always counts as granted below.
     */
    private void updatePermissionViews() {
        if (hasRuntimePermissions()) {
            cameraAccessLayout.setVisibility(View.GONE);
        } else {
            cameraAccessLayout.setVisibility(View.VISIBLE);
        }

        if (hasDoNotDisturbAccess()) {
            doNotDisturbLayout.setVisibility(View.GONE);
        } else {
            doNotDisturbLayout.setVisibility(View.VISIBLE);
        }

        if (hasNotificationListenerAccess()) {
            notificationAccessLayout.setVisibility(View.GONE);
        } else {
            notificationAccessLayout.setVisibility(View.VISIBLE);
        }

        if (hasWriteSettingsPermission()) {
            systemSettingLayout.setVisibility(View.GONE);
        } else {
            systemSettingLayout.setVisibility(View.VISIBLE);
        }

        if (needsOverlayPermission()) {
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.setVisibility(View.GONE);
        }

        if (hasWriteSettingsPermission() && hasNotificationListenerAccess() && hasDoNotDisturbAccess() && hasRuntimePermissions() && !needsOverlayPermission()) {
            // Finishing before starting SettingActivity keeps this screen off the back stack once
            // all access is granted.
            finish();
            Intent settingIntent = new Intent(PermissionActivity.this, SettingActivity.class);
            startActivity(settingIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePermissionViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared animation so it no longer runs on views of a destroyed activity.
        animation.cancel();
    }
}
