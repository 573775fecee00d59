/*
 * Runs the lock screen settings screen. onCreate binds each row and switch to a key in the
 * "lockscreen_setting" preferences, and sets each switch before attaching its listener so that
 * restoring the saved state writes nothing back. Choosing a gallery wallpaper runs through
 * openGallery, the permission callback, the image picker, UCrop and onActivityResult, which
 * decodes the crop and saves it through WallpaperHelper. The simple-passcode switch and
 * onActivityResult use request code 111 and suppressPasscodeToggle so the switch turns on only
 * once a passcode exists. One interstitial ad is loaded at the start and shown after several
 * actions, and onResume leaves for PermissionActivity whenever required access is missing.
 */
package com.braranex.lockscreenios.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bleupersan.lockios.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.braranex.lockscreenios.ActiveLockService;
import com.braranex.lockscreenios.MusicControlService;
import com.braranex.lockscreenios.NotificationLisenerIOSService;
import com.braranex.lockscreenios.PrivacyActivity;
import com.braranex.lockscreenios.ads.NativeAdHelper;
import com.braranex.lockscreenios.choosewallpaper.ChooseWallpaperActivity;
import com.braranex.lockscreenios.WallpaperHelper;
import com.braranex.lockscreenios.ScreenLockStarter;
import com.braranex.lockscreenios.passcode.PassCodeSettingActivity;
import com.braranex.lockscreenios.permission.PermissionActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.util.Random;

/**
 * The class is itself the click listener for the wallpaper dialog, the rate dialog and the exit
 * dialog, so onClick tells their buttons apart by view id.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private RelativeLayout themeXItemLayout, theme8ItemLayout;
    private View theme8CheckView, themeXCheckView;
    private RelativeLayout changeFrameLayout, changePasscodeLayout, disableLockscreenLayout, privacyLayout;
    private RelativeLayout rateUsLayout, editSlideUnlockLayout, editCarrierLayout;
    private TextView disableLockscreenText;
    private Switch screenLockSwitch;
    private Switch musicControlSwitch, keepAppRunningSwitch, vibrationSwitch, unlockSoundSwitch, time24hSwitch, simplePasscodeSwitch, unlockPasscodeSwitch, hideContentSwitch;
    private Switch batteryPercentageSwitch;
    private AlertDialog exitDialog;
    private AlertDialog rateDialog;
    /**
     * Shared by the slide-to-unlock and carrier dialogs: each opening creates a new dialog and
     * overwrites this field, so OK and Cancel dismiss whichever dialog was opened last.
     */
    private android.support.v7.app.AlertDialog inputDialog;
    /**
     * Separate "MY_PREF" store that only holds the already-rated flag; it is assigned in
     * onBackPressed, and that always runs before the rate dialog's Rate button can be clicked.
     */
    private SharedPreferences ratePrefs;
    private SharedPreferences prefs;
    /**
     * One editor is reused for the whole activity, so each apply commits every put staged on it
     * since the previous apply, such as the two theme flags written together.
     */
    private SharedPreferences.Editor prefsEditor;
    // Set while the passcode switch is changed from code, so its listener ignores that change
    private boolean suppressPasscodeToggle = false;
    /**
     * A single interstitial instance lives for the whole activity; it is loaded in onCreate and
     * requested again after it closes or right after some shows.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below come from this layout, so it must be set before any
        // findViewById call.
        setContentView(R.layout.activity_setting2);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        loadAds();
        // The exit dialog is built now rather than on the first back press, which lets its native
        // ad start loading early.
        createExitDialog();
        loadNativeAds();

        // Every setting on this screen is stored under this private preferences name, which other
        // parts of the app read to apply the choices.
        prefs = this.getSharedPreferences("lockscreen_setting", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        disableLockscreenText = findViewById(R.id.tv_disable_lockscreen);
        disableLockscreenLayout = findViewById(R.id.rl_disable_lockscreen);
        disableLockscreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system screen for choosing the device lock credential, where the user
                // can turn off the system lock screen; nothing is stored here.
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivity(intent);
            }
        });

        rateUsLayout = findViewById(R.id.rl_rateus);
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // With NO_HISTORY the store page is not kept in the back stack, and MULTIPLE_TASK
                // together with NEW_DOCUMENT on Lollipop and later opens it as a separate task.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK :
                        Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                goToMarket.addFlags(flags);
                // If no app handles the market scheme, the fallback opens the same package page as
                // a web URL instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        changePasscodeLayout = findViewById(R.id.rl_change_passcode);
        changePasscodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PassCodeSettingActivity.class);
                startActivity(intent);
            }
        });

        changeFrameLayout = findViewById(R.id.rl_change_frame);
        changeFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDialog();
            }
        });

        // After each closed interstitial a new one is loaded with a plain request, so a later
        // isLoaded check can succeed again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        editSlideUnlockLayout = findViewById(R.id.rl_edit_slide_unlock);
        editSlideUnlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = SettingActivity.this;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                final View promptView = layoutInflater.inflate(R.layout.edit_slide_to_unlock_dialog, null);
                final EditText themeXEdit = promptView.findViewById(R.id.edt_themex);
                // The fields start with the saved texts, or with the built-in string resources
                // when nothing has been saved yet.
                themeXEdit.setText(prefs.getString("swipe_unlock_text", getString(R.string.ios11x_lock_swipe_unlock)));
                final EditText theme8Edit = promptView.findViewById(R.id.edt_theme8);
                theme8Edit.setText(prefs.getString("slide_unlock_text", getString(R.string.ios11_lock_swipe_unlock)));

                promptView.findViewById(R.id.fl_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad is shown only if one has finished loading; the texts are saved
                        // either way.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                        // Both texts are saved as typed, including empty text, and apply writes
                        // them in the background.
                        prefsEditor.putString("swipe_unlock_text", themeXEdit.getText().toString());
                        prefsEditor.putString("slide_unlock_text", theme8Edit.getText().toString());
                        prefsEditor.apply();
                        inputDialog.dismiss();
                    }
                });

                promptView.findViewById(R.id.fl_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                    }
                });

                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogStyle);
                alertDialogBuilder.setView(promptView);
                inputDialog = alertDialogBuilder.create();
                inputDialog.show();
                // The window is resized after show so that the dialog fills the screen width and
                // is only as tall as its content.
                inputDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        editCarrierLayout = findViewById(R.id.rl_edit_carrier);
        editCarrierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = SettingActivity.this;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                final View promptView = layoutInflater.inflate(R.layout.edit_carrier_name_dialog, null);
                final EditText carrierEdit = promptView.findViewById(R.id.edt_carrier);
                // With nothing saved, the field starts with a single space.
                carrierEdit.setText(prefs.getString("carrier_name", " "));

                promptView.findViewById(R.id.fl_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The carrier text is stored unchanged; Cancel closes the dialog without
                        // writing anything.
                        prefsEditor.putString("carrier_name", carrierEdit.getText().toString());
                        prefsEditor.apply();
                        inputDialog.dismiss();
                    }
                });

                promptView.findViewById(R.id.fl_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                    }
                });

                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogStyle);
                alertDialogBuilder.setView(promptView);
                inputDialog = alertDialogBuilder.create();
                inputDialog.show();
                inputDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        privacyLayout = findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        screenLockSwitch = findViewById(R.id.sb_enable_screen_lock);
        // The switch is restored before its listener is attached, so this setChecked call neither
        // starts nor stops the lock service.
        if (prefs.getBoolean("sb_enable_screen_lock", false)) {
            screenLockSwitch.setChecked(true);
        } else {
            screenLockSwitch.setChecked(false);
        }
        screenLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on starts the lock service through startScreenLock and
                // turning it off stops ActiveLockService; startScreenLock and stopScreenLock write
                // the same flag that is written here.
                if (isChecked) {
                    startScreenLock();
                    prefsEditor.putBoolean("sb_enable_screen_lock", true);
                    prefsEditor.apply();

                    // After an ad is shown, another is requested right away so one may be ready
                    // for the next toggle.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        loadAds();
                    }
                } else {
                    prefsEditor.putBoolean("sb_enable_screen_lock", false);
                    prefsEditor.apply();
                    stopScreenLock();

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        loadAds();
                    }
                }
            }
        });

        keepAppRunningSwitch = findViewById(R.id.sb_keep_app_running);
        // A missing key counts as on, so on a fresh install the switch shows as checked.
        keepAppRunningSwitch.setChecked(prefs.getBoolean("sb_keep_app_running", true));
        keepAppRunningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_keep_app_running", isChecked);
                prefsEditor.apply();
            }
        });

        themeXItemLayout = findViewById(R.id.settings_themeX_item_checkView);
        themeXCheckView = findViewById(R.id.view_settings_themeX_item_checkView);
        // The two theme rows act as a pair of radio buttons: themeX defaults to selected and
        // theme8 to unselected, and each click sets one flag true and the other false.
        if (prefs.getBoolean("sb_themeX", true)) {
            themeXCheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
        } else {
            themeXCheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
        }
        // This listener uses theme8CheckView, which is assigned further down; that works because
        // clicks are handled only after onCreate has returned.
        themeXItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putBoolean("sb_themeX", true);
                prefsEditor.putBoolean("sb_theme8", false);
                themeXCheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
                theme8CheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
                // Both flags are committed in one apply, so the stored pair never has both themes
                // selected by this code.
                prefsEditor.apply();
            }
        });

        theme8ItemLayout = findViewById(R.id.settings_theme8_item_checkView);
        theme8CheckView = findViewById(R.id.view_settings_theme8_item_checkView);
        if (prefs.getBoolean("sb_theme8", false)) {
            theme8CheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
        } else {
            theme8CheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
        }
        theme8ItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putBoolean("sb_theme8", true);
                prefsEditor.putBoolean("sb_themeX", false);
                theme8CheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
                themeXCheckView.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
                prefsEditor.apply();
            }
        });

        simplePasscodeSwitch = findViewById(R.id.sb_simple_passcode);
        simplePasscodeSwitch.setChecked(prefs.getBoolean("sb_simple_passcode", false));
        simplePasscodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is true while the code itself changes the switch, so those changes do
                // not start another passcode setup or write the preference.
                if (!suppressPasscodeToggle) {
                    if (isChecked) {
                        // Turning the switch on with no stored passcode is undone at once, and the
                        // passcode setup screen opens instead; onActivityResult turns the switch
                        // back on if a passcode was saved.
                        if (prefs.getString("pass_code", "").equals("")) {
                            suppressPasscodeToggle = true;
                            // Clearing the switch here while the flag is set keeps the listener
                            // from running its off branch and storing false.
                            buttonView.setChecked(false);
                            suppressPasscodeToggle = false;
                            Intent intent = new Intent(SettingActivity.this, PassCodeSettingActivity.class);
                            // Request code 111 is what onActivityResult checks to know the
                            // passcode screen has returned.
                            startActivityForResult(intent, 111);
                        } else {
                            // A passcode already exists, so turning the switch on is saved
                            // directly.
                            prefsEditor.putBoolean("sb_simple_passcode", isChecked);
                            prefsEditor.apply();
                        }
                    } else {
                        // Turning the switch off is always saved, whether or not a passcode
                        // exists.
                        prefsEditor.putBoolean("sb_simple_passcode", isChecked);
                        prefsEditor.apply();
                    }
                }
            }
        });

        unlockPasscodeSwitch = findViewById(R.id.sb_unlock_passcode);
        // The switches from here on only mirror their state into a boolean key; the default given
        // to getBoolean is also the value shown on first run.
        unlockPasscodeSwitch.setChecked(prefs.getBoolean("sb_unlock_passcode", true));
        unlockPasscodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_unlock_passcode", isChecked);
                prefsEditor.apply();
            }
        });

        hideContentSwitch = findViewById(R.id.sb_hide_content);
        hideContentSwitch.setChecked(prefs.getBoolean("sb_hide_content", false));
        hideContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_hide_content", isChecked);
                prefsEditor.apply();
            }
        });

        musicControlSwitch = findViewById(R.id.sb_music_control);
        musicControlSwitch.setChecked(prefs.getBoolean("sb_music_control", true));
        musicControlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_music_control", isChecked);
                prefsEditor.apply();
            }
        });

        vibrationSwitch = findViewById(R.id.sb_vibration);
        vibrationSwitch.setChecked(prefs.getBoolean("sb_vibration", false));
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_vibration", isChecked);
                prefsEditor.apply();
            }
        });

        unlockSoundSwitch = findViewById(R.id.sb_unlock_sound);
        unlockSoundSwitch.setChecked(prefs.getBoolean("sb_unlock_sound", false));
        unlockSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_unlock_sound", isChecked);
                prefsEditor.apply();
            }
        });

        time24hSwitch = findViewById(R.id.sb_time_24h);
        time24hSwitch.setChecked(prefs.getBoolean("sb_time_24h", true));
        time24hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_time_24h", isChecked);
                prefsEditor.apply();
            }
        });

        batteryPercentageSwitch = findViewById(R.id.sb_battery_percentage);
        batteryPercentageSwitch.setChecked(prefs.getBoolean("sb_battery_percentage", true));
        batteryPercentageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("sb_battery_percentage", isChecked);
                prefsEditor.apply();
            }
        });
    }

    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("64824BB189215ABBE0AC3B3A69E87F5B").addTestDevice("5660CC40B0ADBF30070E652F4C4BCF0A").build();
        interstitialAd.loadAd(adRequest);
    }

    private Dialog wallpaperDialog;

    /**
     * Builds a new untitled dialog on each call and keeps it in wallpaperDialog so onClick can
     * dismiss it after either choice.
     */
    public void showWallpaperDialog() {
        Log.e("wallpaper", "xxx");
        wallpaperDialog = new Dialog(this);
        wallpaperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wallpaperDialog.setContentView(R.layout.dialog_wallpaper);
        LinearLayout liWallpaper = wallpaperDialog.findViewById(R.id.li_wallpaper);
        LinearLayout liGallery = wallpaperDialog.findViewById(R.id.li_gallery);
        // Both options report to this activity's onClick, which opens either the built-in
        // wallpaper list or the gallery flow.
        liWallpaper.setOnClickListener(this);
        liGallery.setOnClickListener(this);
        wallpaperDialog.show();
    }

    /**
     * The preference is cleared before ActiveLockService is stopped.
     */
    private void stopScreenLock() {
        prefsEditor.putBoolean("sb_enable_screen_lock", false);
        prefsEditor.apply();

        Intent intent = new Intent(this, ActiveLockService.class);
        stopService(intent);
    }

    /**
     * The enabled flag is stored before ScreenLockStarter.start is called.
     */
    private void startScreenLock() {
        prefsEditor.putBoolean("sb_enable_screen_lock", true);
        prefsEditor.apply();

        ScreenLockStarter.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check runs whatever the result code is, because it reads the stored passcode
        // instead of trusting the result; if the passcode screen saved one, the switch is turned
        // on with the listener muted.
        if (requestCode == 111) {
            if (!prefs.getString("pass_code", "").equals("")) {
                prefsEditor.putBoolean("sb_simple_passcode", true);
                prefsEditor.apply();
                suppressPasscodeToggle = true;
                simplePasscodeSwitch.setChecked(true);
                suppressPasscodeToggle = false;
            }
        }

        // Only successful results continue the wallpaper flow: a picked image goes on to cropping,
        // and a finished crop is decoded and saved.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                // A successful pick with no URI in the data is ignored.
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The output URI is the cache file named in startCrop, and that fixed name means
                // each crop overwrites the previous one.
                Uri resultUri = UCrop.getOutput(data);
                InputStream input = null;
                try {
                    input = getContentResolver().openInputStream(resultUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (input != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each side, so for example a 1080×1920 crop decodes
                    // to 540×960, a quarter of the pixels.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                    // The stream is closed before the bitmap is saved, because decodeStream has
                    // already read it all.
                    WallpaperHelper.close(input);
                    WallpaperHelper.saveBitmap(this, bitmap, "wall");
                    // These flags record that the saved "wall" image now comes from the gallery
                    // rather than from the built-in wallpapers.
                    prefsEditor.putBoolean("is_apple_wall", false);
                    prefsEditor.putBoolean("is_change_gallery", true);
                    prefsEditor.apply();
                }
            }

            // This also runs for successful results of other requests, such as the passcode
            // screen, not only after a wallpaper change.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
        // UCrop reports its failures with its own result code, which is handled apart from
        // RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * Request code for the image picker, matched in onActivityResult to start cropping.
     */
    private int pickImageRequestCode = 1;

    private void openGallery() {
        // Without read access, a permission request with code 101 is made and the picker is not
        // opened; onRequestPermissionsResult opens it once access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } else {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            // From KitKat on, the extra limits the picker to JPEG and PNG; on older versions any
            // image type can be chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            // The chooser lets the user pick which app supplies the image, and its result comes
            // back under pickImageRequestCode.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)),
                    pickImageRequestCode);
        }
    }

    private void startCrop(@NonNull Uri uri) {
        // The crop frame starts at a 45:80 ratio, the same as 9:16, and is written to a JPEG file
        // in the app cache.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(this.getCacheDir(), "SampleCropImage")))
                .withAspectRatio(45.0F, 80.0F);

        uCrop = advancedConfig(uCrop);
        // The crop screen returns its result to onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(SettingActivity.this);
    }

    private void handleCropError(@NonNull Intent result) {
        // When the result carries no error, nothing is shown.
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Free-style cropping lets the user resize the frame away from the starting ratio, while
        // the bottom controls are hidden.
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // The request is for a single permission, so only the first result is checked; a
                // denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This builds the same picker intent as openGallery, so the result arrives as
                    // an ordinary pick under pickImageRequestCode.
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                            .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    }
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)),
                            pickImageRequestCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.li_gallery: {
                // The gallery choice calls openGallery first, and the dialog is closed in either
                // case.
                openGallery();
                wallpaperDialog.dismiss();
                break;
            }
            case R.id.li_wallpaper: {
                startActivity(new Intent(SettingActivity.this, ChooseWallpaperActivity.class));
                wallpaperDialog.dismiss();
                break;
            }
            // Later closes the rate prompt and finishes the activity without storing the rated
            // flag, so the prompt can come back on a later back press.
            case R.id.btnLater: {
                rateDialog.dismiss();
                finish();
                break;
            }
            case R.id.btnRate: {
                // The rated flag is stored before the store opens, so later back presses show the
                // exit dialog instead of this prompt.
                SharedPreferences.Editor editor = ratePrefs.edit();
                editor.putBoolean("lock_rate", true);
                editor.apply();
                String appPackageName = getApplicationContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }

                rateDialog.dismiss();
                finish();
                break;
            }
            case R.id.tv_no: {
                exitDialog.dismiss();
                break;
            }

            case R.id.tv_yes: {
                exitDialog.dismiss();
                // Yes finishes this activity together with the activities below it in the task
                // that share its affinity.
                finishAffinity();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadNativeAds() {
        // The helper receives the native ad container of the main layout.
        NativeAdHelper.loadNativeAd(this, findViewById(R.id.native_ads_main));
    }

    private boolean needsPermissionSetup() {
        // Both services must appear in the system list of enabled notification listeners; each
        // check is a plain substring test for the flattened component name.
        ComponentName cn = new ComponentName(this, NotificationLisenerIOSService.class);
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        final boolean notificationListenerEnabled = flat != null && flat.contains(cn.flattenToString());

        cn = new ComponentName(this, MusicControlService.class);
        flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        final boolean musicControlEnabled = flat != null && flat.contains(cn.flattenToString());

        // If either listener is missing, setup is needed, whatever the Android version.
        if (!notificationListenerEnabled || !musicControlEnabled)
            return true;

        // On Android M and later, the check also covers system-settings write access, drawing over
        // other apps, and runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this) || !Settings.canDrawOverlays(this)
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs on every resume, so returning from system settings with access still
        // missing sends the user back to PermissionActivity, and this screen finishes.
        if (needsPermissionSetup()) {
            Intent intent = new Intent(this, PermissionActivity.class);
            this.startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // The dialogs are used only when a mobile or Wi-Fi connection is up; otherwise Back
        // behaves as usual.
        if (hasInternetConnection(this)) {

            ratePrefs = getSharedPreferences("MY_PREF", MODE_PRIVATE);
            boolean alreadyRated = ratePrefs.getBoolean("lock_rate", false);

            Random rand = new Random();
            // nextInt(2) gives 0 or 1 with equal chance: 1 always shows the exit dialog, while 0
            // shows the rate prompt unless the user has already rated.
            int randomNumber = rand.nextInt(2);

            if (randomNumber == 1) {
                showExitDialog();

            } else {

                if (!alreadyRated) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.rate_dialog, null);
                    builder.setView(dialogView);

                    TextView btnLater = dialogView.findViewById(R.id.btnLater);
                    TextView btnRate = dialogView.findViewById(R.id.btnRate);

                    btnLater.setOnClickListener(this);
                    btnRate.setOnClickListener(this);
                    // The rate dialog is kept in rateDialog, which the btnLater and btnRate
                    // handlers dismiss; exitDialog keeps the exit confirmation.
                    rateDialog = builder.create();
                    rateDialog.show();

                } else {
                    showExitDialog();
                }

            }

        } else
            super.onBackPressed();

    }

    private void showExitDialog() {
        // The dialog built in onCreate is reused; it is built here only if it is still null.
        if (exitDialog != null) {
            exitDialog.show();
        } else {
            createExitDialog();
            exitDialog.show();
        }
    }

    private void createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(
                R.layout.dialog_warning_close_app, null);

        // The native ad is loaded into the dialog's own container while the dialog is built,
        // before it is shown.
        FrameLayout nativeAdsLayout = dialogView.findViewById(R.id.native_ads);
        builder.setView(dialogView);

        TextView tvNo = dialogView.findViewById(R.id.tv_no);
        TextView tvYes = dialogView.findViewById(R.id.tv_yes);

        tvNo.setOnClickListener(this);
        tvYes.setOnClickListener(this);

        NativeAdHelper.loadNativeAd(this, nativeAdsLayout);
        // The dialog is only created here and shown by showExitDialog, whose Yes and No buttons
        // are handled in onClick.
        exitDialog = builder.create();
    }

    /**
     * Checks only the mobile and Wi-Fi network types, in that order, and returns true as soon as
     * either one is connected.
     */
    public static boolean hasInternetConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // getNetworkInfo can return null when the device has no network of that type, which
            // counts as not connected.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;

            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;

        } catch (Exception e) {
            // Any failure in the lookup is logged, and the method then returns false.
            e.printStackTrace();
        }
        return false;
    }
}
