/*
 * Previews one asset wallpaper under a live clock and lets the user apply it to the lock screen,
 * the home screen or both. onCreate reads the asset name from the "image" extra, decodes the image
 * for the background and starts loading an interstitial. It also registers a receiver for minute,
 * time and time-zone broadcasts, which redraws the clock until onDestroy unregisters it. The
 * lock-screen choice only stores the name and a flag in the "lockscreen_setting" preferences,
 * while the home-screen choice applies the bitmap through WallpaperManager in SetWallpaperTask.
 * Every menu choice except tapping outside finishes the activity.
 */
package com.braranex.lockscreenios.choosewallpaper;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.WallpaperHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PreviewWallpaperActivity extends AppCompatActivity {
    Drawable wallpaper;
    String wallpaperName;
    InputStream wallpaperStream = null;
    TextView timeView, dateView;
    private ImageView backgroundView;
    private LinearLayout cancelLayout;
    private LinearLayout setButton;
    BroadcastReceiver timeReceiver;
    Context context;
    /**
     * When true the clock uses "HH:mm", otherwise "hh:mm a". onCreate replaces the default with
     * the "sb_time_24h" preference, which also defaults to true.
     */
    boolean use24Hour = true;
    InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Registers through the context field, so onCreate must set that field first. ACTION_TIME_TICK
     * arrives once a minute and reaches only receivers registered in code, like this one.
     */
    public void registerTimeReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_TIME_TICK);
        intentfilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentfilter.addAction(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(timeReceiver, intentfilter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);
        context = this;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        this.loadAd();
        prefs = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        timeView = findViewById(R.id.preview_time);
        dateView = findViewById(R.id.preview_date);
        // timeView and dateView must already be bound, because setUse24Hour draws the time at
        // once.
        setUse24Hour(prefs.getBoolean("sb_time_24h", true));
        updateTime();
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTimeTick();
            }
        };
        registerTimeReceiver();
        // The launching intent must carry extras with an "image" key, as ChooseWallpaperActivity
        // supplies. The name is relative to the wps asset folder.
        wallpaperName = getIntent().getExtras().getString("image");
        try {
            wallpaperStream = getAssets().open("wps/" + wallpaperName);
        }catch (IOException e){
            e.printStackTrace();
        }
        // SetWallpaperTask later casts this Drawable to BitmapDrawable, so the asset must decode
        // as a bitmap image.
        wallpaper = Drawable.createFromStream(wallpaperStream, null);
        WallpaperHelper.close(wallpaperStream);
        backgroundView = findViewById(R.id.preview_back);
        backgroundView.setImageDrawable(wallpaper);

        this.cancelLayout = findViewById(R.id.preview_cancel);
        this.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewWallpaperActivity.this.finish();
            }
        });

        this.setButton = findViewById(R.id.preview_set);
        this.setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PreviewWallpaperActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.set_wall_menu);
                dialog.findViewById(R.id.preview_menu_outside).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.preview_menu_set_lockscreen).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The interstitial is shown only if it has finished loading; otherwise the
                        // choice goes ahead with no ad.
                        if (PreviewWallpaperActivity.this.interstitialAd.isLoaded()) {
                            PreviewWallpaperActivity.this.interstitialAd.show();
                        }
                        // apply() writes the preferences asynchronously, so finishing right
                        // afterwards does not wait on disk.
                        prefsEditor.putString("wall_name", wallpaperName);
                        prefsEditor.putBoolean("is_apple_wall", true);
                        prefsEditor.apply();
                        dialog.dismiss();
                        PreviewWallpaperActivity.this.finish();
                    }
                });
                dialog.findViewById(R.id.preview_menu_set_homescreen).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreviewWallpaperActivity.this.interstitialAd.isLoaded()) {
                            PreviewWallpaperActivity.this.interstitialAd.show();
                        }
                        // Starts the background apply. The finish call below does not stop it, and
                        // the task's result toast uses this activity as its context.
                        new SetWallpaperTask().execute(new String[0]);
                        dialog.dismiss();
                        PreviewWallpaperActivity.this.finish();
                    }
                });
                dialog.findViewById(R.id.preview_menu_set_both).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreviewWallpaperActivity.this.interstitialAd.isLoaded()) {
                            PreviewWallpaperActivity.this.interstitialAd.show();
                        }
                        // Makes the same preference writes as the lock-screen choice and also
                        // starts the background apply.
                        prefsEditor.putString("wall_name", wallpaperName);
                        new SetWallpaperTask().execute(new String[0]);
                        prefsEditor.putBoolean("is_apple_wall", true);
                        prefsEditor.apply();
                        dialog.dismiss();
                        PreviewWallpaperActivity.this.finish();
                    }
                });
                // Closes both the menu and the preview, unlike a tap outside, which closes only
                // the menu.
                dialog.findViewById(R.id.preview_menu_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        PreviewWallpaperActivity.this.finish();
                    }
                });
                // The dialog fills the screen and its background is fully transparent.
                // The layout's own outside view then receives taps and dismisses the dialog.
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // If the dialog cannot be shown, the exception is ignored and the preview stays
                // open.
                try {
                    dialog.show();
                } catch (Exception e) {
                }

            }
        });
    }


    /**
     * Builds one request per activity, called from onCreate. The listed device ids are registered
     * as test devices.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("64824BB189215ABBE0AC3B3A69E87F5B").addTestDevice("5660CC40B0ADBF30070E652F4C4BCF0A").build();
        this.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that exception is ignored here.
        try {
            context.unregisterReceiver(this.timeReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Runs WallpaperManager.setBitmap off the main thread. Its parameters are never read; callers
     * pass an empty array. A failure message comes back to the main thread as a toast.
     */
    class SetWallpaperTask extends AsyncTask {
        SetWallpaperTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.setWallpaper((String[]) params);
        }

        /**
         * Returns null on success, which onPostExecute treats as "no toast", and returns a message
         * string for each failure path.
         */
        protected String setWallpaper(String... params) {
            WallpaperManager manager = WallpaperManager.getInstance(PreviewWallpaperActivity.this);
            // The cast requires wallpaper to be a BitmapDrawable, which depends on how the asset
            // was decoded in onCreate.
            Bitmap image = ((BitmapDrawable) wallpaper).getBitmap();
            if (image != null) {
                // The preview still shows this bitmap, so it is not recycled here.
                try {
                    manager.setBitmap(image);
                } catch (IOException e) {
                    return "Failed to set Backgroundimage";
                }
            } else {
                return "Failed to decode image.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object message) {
            if (message != null) {
                Toast.makeText(PreviewWallpaperActivity.this, (String) message, Toast.LENGTH_LONG).show();
            }
        }
    }
    public void onTimeTick() {
        this.updateTime();
    }

    /**
     * Builds fresh formatters on each call and formats one Calendar instant for both views, so the
     * time and date always agree. For example, 14:05 shows "14:05" in 24-hour mode and "02:05 PM"
     * in an English locale in 12-hour mode.
     */
    public void updateTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df;
        if(use24Hour) {
            df = new SimpleDateFormat("HH:mm");
        }else {
            df = new SimpleDateFormat("hh:mm a");
        }
        this.timeView.setText(df.format(c.getTime()));
        // Uses the full weekday and month names and an unpadded day number, all in the default
        // locale.
        SimpleDateFormat df2 = new SimpleDateFormat("EEEE, MMMM d");
        this.dateView.setText(df2.format(c.getTime()));
    }



    /**
     * Stores the mode and redraws right away, so the view never keeps the old format.
     */
    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
        this.updateTime();
    }


}
