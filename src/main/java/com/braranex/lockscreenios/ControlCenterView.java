/*
 * Runs a control-center panel inflated from control_center_layout: sliders for music volume and
 * screen brightness, media buttons with the current track, and tiles that switch Wi‑Fi, Bluetooth,
 * flashlight, rotation lock and do-not-disturb or open further screens through
 * TransparentActivity. getView() inflates the panel once and starts a content observer. setUp()
 * then binds the controls from that view and registers broadcast receivers that keep icons in step
 * with system state, passing Wi‑Fi and Bluetooth changes to the HomeController callback. show()
 * animates the bound controls in, and release() removes the registrations. Calls must come in that
 * order, since setUp() and show() read views and filters that the earlier steps create.
 */
package com.braranex.lockscreenios;

import static android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
import static android.os.Build.VERSION_CODES.KITKAT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.M;
import static android.provider.Settings.System.ACCELEROMETER_ROTATION;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bleupersan.lockios.R;

/**
 * All callbacks here touch views directly. Receivers registered without a handler run onReceive on
 * the main thread, and the volume observer runs on the looper of whichever thread first called
 * getView().
 */
public class ControlCenterView {
    /**
     * Set from BluetoothAdapter.getDefaultAdapter() in initToggles(). The toggle's click listener
     * and updateBluetoothState() both read the live enabled state from it rather than keeping
     * their own copy.
     */
    public BluetoothAdapter bluetoothAdapter;
    private Context context;
    private FlashController flashController;
    /**
     * WifiReceiver looks this up again on each broadcast; the lookup on the same rootView and id
     * gives back the same view, so the reference does not change.
     */
    public ImageView wifiButton;
    public ImageView bluetoothButton;
    private WifiManager wifiManager;
    private AudioManager audioManager;
    /**
     * Created and registered on the first getView() call only; release() unregisters it.
     */
    private VolumeObserver volumeObserver;
    /**
     * Non-null while setUp()'s set of receivers is registered. unregisterReceivers() tests it as
     * the marker for the whole set and then clears it.
     */
    private WifiReceiver wifiReceiver;
    public BluetoothReceiver bluetoothReceiver;
    private VerticalSeekBar volumeSeekBar;
    private VerticalSeekBar brightnessSeekBar;
    RelativeLayout volumeLayout;
    RelativeLayout brightnessLayout;
    private View rootView;
    private HomeController callback;
    private ImageView previousButton;
    private ImageView nextButton;
    /**
     * Built in getView() with player metadata-change actions. Only the pre-Lollipop branch of
     * setUp() registers against it.
     */
    private IntentFilter mediaFilter;
    private ImageView playButton;
    /**
     * Drives the play/pause icon through updatePlayButton(). Set from the playback state in
     * setUp() and musicMetaReceiver, and inverted by the play button.
     */
    private boolean musicPlaying = false;
    private TextView titleText;
    private TextView subTitleText;
    private ImageView flashlightButton;
    private TextView settingsButton;
    private ImageView calculatorButton;
    public ImageView dndButton;
    public ImageView rotationLockButton;
    private LinearLayout group1Layout;
    private LinearLayout group2Layout;
    private ImageView alarmButton;
    /**
     * Read at tap time by the settings tile, so a change through setAdvancedMode() applies on the
     * next tap without another setUp().
     */
    private boolean advancedMode;
    private ImageView cameraButton;
    public ImageView cellularButton;
    public ImageView airplaneButton;
    private NotificationManager notificationManager;
    /**
     * Receives MusicControlService.ACTION_MUSIC_UPDATE on Lollipop and newer. It ignores the
     * intent's extras and copies the service's static title, artist and playback state, so the
     * panel shows whatever the service last stored. Any state other than STATE_PLAYING, paused or
     * buffering included, shows the play icon.
     */
    private BroadcastReceiver musicMetaReceiver = new BroadcastReceiver() {
        public void onReceive(Context receiverContext, Intent intent) {
            titleText.setText(MusicControlService.musicTitle);
            subTitleText.setText(MusicControlService.musicArtist);
            if (MusicControlService.playbackState == PlaybackState.STATE_PLAYING) {
                musicPlaying = true;
            } else
                musicPlaying = false;
            updatePlayButton();
        }
    };

    /**
     * Only stores its arguments; no view, service or receiver is touched until getView() and
     * setUp().
     */
    public ControlCenterView(Context context, FlashController flashlightController, HomeController callback) {
        this.context = context;
        flashController = flashlightController;
        this.callback = callback;
    }

    /**
     * Inflates the panel on the first call and returns the same view afterwards. This is why the
     * init methods can look up children on rootView on every setUp().
     */
    public View getView() {
        if (rootView == null)
            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_center_layout, null);
        // The observer watches all of Settings.System with descendants included. Any system
        // setting change makes it re-read the music volume, including the brightness writes of
        // brightnessListener.
        if (volumeObserver == null) {
            // new Handler() binds to the calling thread's looper, so getView() must run on a
            // thread that has one; onChange is delivered there.
            volumeObserver = new VolumeObserver(new Handler());
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
        // Rebuilt on each call and read only when setUp() registers legacyMusicReceiver. On
        // pre-Lollipop devices setUp() therefore relies on getView() having run first.
        mediaFilter = new IntentFilter();
        mediaFilter.addAction("com.android.music.metachanged");
        mediaFilter.addAction("com.htc.music.metachanged");
        mediaFilter.addAction("fm.last.android.metachanged");
        mediaFilter.addAction("com.sec.android.app.music.metachanged");
        mediaFilter.addAction("com.nullsoft.winamp.metachanged");
        mediaFilter.addAction("com.amazon.mp3.metachanged");
        mediaFilter.addAction("com.zing.mp3.metachanged");
        mediaFilter.addAction("com.miui.player.metachanged");
        mediaFilter.addAction("com.real.IMP.metachanged");
        mediaFilter.addAction("com.sonyericsson.music.metachanged");
        mediaFilter.addAction("com.rdio.android.metachanged");
        mediaFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        mediaFilter.addAction("com.andrew.apollo.metachanged");
        return rootView;
    }

    /**
     * Redraws the Wi‑Fi tile from WifiManager on connectivity, Wi‑Fi state and signal-strength
     * broadcasts. It passes the same on/off value to callback.setWifiIconVisible.
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = (WifiManager) ControlCenterView.this.context.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) ControlCenterView.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.getActiveNetworkInfo();
            wifiButton = rootView.findViewById(R.id.control_center_wifi);
            // isWifiEnabled() is true only in the enabled state. While Wi‑Fi is still turning on,
            // the tile shows off until a later broadcast reports the finished state.
            if (wifiManager.isWifiEnabled()) {
                Log.d("wifi_debug", "wifi enabled");
                wifiButton.setImageResource(R.drawable.ios11_control_center_wifi_on);
                wifiButton.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
                callback.setWifiIconVisible(true);
            } else {
                Log.d("wifi_debug", "wifi offf");
                wifiButton.setImageResource(R.drawable.ios11_control_center_wifi_off);
                wifiButton.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
                callback.setWifiIconVisible(false);
            }
        }
    }

    /**
     * Each broadcast in registerBluetoothReceiver()'s filter leads to the same full redraw. No
     * intent extras are read, only the adapter's current enabled state.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBluetoothState();
        }
    }

    /**
     * Only stores the flag; nothing is redrawn.
     */
    public void setAdvancedMode(boolean enabled) {
        advancedMode = enabled;
    }

    /**
     * Order matters. initVolume() sets the audioManager that the pre-Lollipop branch calls, and
     * initMediaControls() sets the text views and play button that the music receivers write to.
     * Each call registers the receivers again, in place of those of the call before.
     */
    public void setUp() {
        // On the first call wifiReceiver is still null, so nothing is unregistered here.
        unregisterReceivers();
        initBrightness();
        initVolume();
        initMediaControls();
        initToggles();
        wifiReceiver = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the receiver fires once soon after
        // registration with the current state. That is when the callback first learns the Wi‑Fi
        // state, since initToggles() draws the tile without calling the callback.
        context.registerReceiver(wifiReceiver, new IntentFilter(intentFilter));
        // Registers a fresh BluetoothReceiver in bluetoothReceiver. unregisterReceivers() removes
        // it together with wifiReceiver.
        registerBluetoothReceiver();
        // This SDK test must match the one in unregisterReceivers(), which chooses between
        // musicMetaReceiver and legacyMusicReceiver by the same condition.
        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            IntentFilter musicFilter = new IntentFilter();
            musicFilter.addAction(MusicControlService.ACTION_MUSIC_UPDATE);
            context.registerReceiver(musicMetaReceiver, musicFilter);
            // Reading the stored values straight away fills the panel before the first
            // ACTION_MUSIC_UPDATE arrives.
            titleText.setText(MusicControlService.musicTitle);
            subTitleText.setText(MusicControlService.musicArtist);
            if (MusicControlService.playbackState == PlaybackState.STATE_PLAYING) {
                musicPlaying = true;
            } else {
                musicPlaying = false;
            }
            updatePlayButton();
        } else {
            // Old devices depend on the players' own metadata broadcasts. The play state is taken
            // once from AudioManager.isMusicActive(), because legacyMusicReceiver reads only track
            // and artist.
            context.registerReceiver(legacyMusicReceiver, mediaFilter);
            if (audioManager.isMusicActive()) {
                musicPlaying = true;
            } else
                musicPlaying = false;
            updatePlayButton();
        }
    }

    /**
     * Copies the track and artist extras into the text views. An absent extra gives null, which
     * TextView shows as empty text. It leaves musicPlaying alone, so the icon keeps the value from
     * setUp() or the last play tap.
     */
    private BroadcastReceiver legacyMusicReceiver = new BroadcastReceiver() {
        public void onReceive(Context receiverContext, Intent intent) {
            Log.i("ControlCenterView", intent.getAction() + " / " + intent.getStringExtra("command"));
            String artist = intent.getStringExtra("artist");
            String track = intent.getStringExtra("track");
            titleText.setText(track);
            subTitleText.setText(artist);
            updatePlayButton();
        }
    };

    /**
     * Shows the pause icon when musicPlaying is true and the play icon when false. The play
     * button's image is changed nowhere else.
     */
    private void updatePlayButton() {
        if (musicPlaying)
            playButton.setImageResource(R.drawable.ios11_control_center_music_pause);
        else
            playButton.setImageResource(R.drawable.ios11_control_center_music_play);
    }

    /**
     * Binds the media card: a press animation on its container, plus play, previous and next
     * buttons that each send a down/up pair of one media key.
     */
    private void initMediaControls() {
        group2Layout = rootView.findViewById(R.id.control_center_group_2);
        group2Layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    animateScale(view, 1, 1.03f, 1, 1.03f);
                } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    animateScale(view, 1.03f, 1, 1.03f, 1);
                // Returning true consumes the gesture on the container, so the rest of it comes
                // here and the UP or CANCEL scales it back.
                return true;
            }
        });
        playButton = rootView.findViewById(R.id.control_center_music_control_play);
        previousButton = rootView.findViewById(R.id.control_center_music_control_previous);
        nextButton = rootView.findViewById(R.id.control_center_music_control_next);
        titleText = rootView.findViewById(R.id.control_center_music_title);
        subTitleText = rootView.findViewById(R.id.control_center_music_sub_title);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Down then up form one complete press of the play/pause key.
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                // From KitKat on, AudioManager.dispatchMediaKeyEvent() delivers the key. Older
                // releases get ACTION_MEDIA_BUTTON broadcasts instead.
                if(Build.VERSION.SDK_INT >= KITKAT)
                {
                    Log.d("tester", "play 1");
                    // KitKat and newer versions
                    audioManager.dispatchMediaKeyEvent(down);
                    audioManager.dispatchMediaKeyEvent(up);
                }
                else
                {
                    Log.d("tester", "play 2");
                    // older versions
                    long eventtime = SystemClock.uptimeMillis();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,  0));
                    context.sendBroadcast(intent, null);
                    // The same intent is reused: putExtra replaces the down event with the up
                    // event before the second broadcast. Both events use one timestamp as down
                    // time and event time.
                    intent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,0));
                    context.sendBroadcast(intent,null);
                }
                // Flips the flag without redrawing. The icon follows on the next
                // updatePlayButton() call, from a music receiver or setUp().
                musicPlaying = !musicPlaying;
            }
        });
        // Same down/up dispatch as the play button with KEYCODE_MEDIA_PREVIOUS; musicPlaying is
        // not touched.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                if(Build.VERSION.SDK_INT >= KITKAT)
                {
                    // KitKat and newer versions
                    audioManager.dispatchMediaKeyEvent(down);
                    audioManager.dispatchMediaKeyEvent(up);
                }
                else
                {
                    // older versions
                    long eventtime = SystemClock.uptimeMillis();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS,  0));
                    context.sendBroadcast(intent, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS,0));
                    context.sendBroadcast(intent,null);
                }
            }
        });
        // Same pattern with KEYCODE_MEDIA_NEXT.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
                if(Build.VERSION.SDK_INT >= KITKAT)
                {
                    // KitKat and newer versions
                    audioManager.dispatchMediaKeyEvent(down);
                    audioManager.dispatchMediaKeyEvent(up);
                }
                else
                {
                    // older versions
                    long eventtime = SystemClock.uptimeMillis();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT,  0));
                    context.sendBroadcast(intent, null);
                    intent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT,0));
                    context.sendBroadcast(intent,null);
                }
            }
        });
    }

    /**
     * Slider progress is used directly as the STREAM_MUSIC index. That works because initVolume()
     * sets the slider maximum to that stream's maximum.
     */
    SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Flags 0 change the volume without showing the system volume panel. This also runs
            // for programmatic setProgress calls, such as VolumeObserver's, where it writes back
            // the value just read.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The drag counts as the press: touch start grows the slider and touch stop shrinks it
            // back.
            animateScale(seekBar, 1, 1.03f, 1, 1.03f);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            animateScale(seekBar, 1.03f, 1, 1.03f, 1);
        }
    };
    /**
     * Writes the slider straight into the system brightness setting, which needs the
     * WRITE_SETTINGS permission.
     */
    SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Manual mode is forced on every change so that the value written next is the one the
            // system uses.
            Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Scales 0..100 to 0..255 and truncates. For example, 40 gives 102.0, 33 gives 84.15
            // and is written as 84, and 100 gives 255.
            float brightness = (progress / 100f) * 255;
            Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS, (int)brightness);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            animateScale(seekBar, 1, 1.03f, 1, 1.03f);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            animateScale(seekBar, 1.03f, 1, 1.03f, 1);
        }
    };

    /**
     * Starts the brightness slider at the current system value, on a 0..100 scale.
     */
    private void initBrightness() {
        brightnessLayout = rootView.findViewById(R.id.control_center_brightness);
        brightnessSeekBar = rootView.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setMax(100);
        // mutate() gives this slider its own thumb drawable, so making it transparent does not
        // change other views that share the drawable resource.
        brightnessSeekBar.getThumb().mutate().setAlpha(0);
        float brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // This is the reverse of the listener's mapping, truncated. 255 gives 100, 128 gives 50
        // and 127 gives 49, so a round trip 50 -> 127 -> 49 can drift by one step. If the setting
        // is missing, brightness stays 0 and the slider starts at 0.
        int target = (int) (brightness / 2.55);
        brightnessSeekBar.setProgress(target);
        // The listener is attached after the starting progress is set, so on a freshly inflated
        // view that setProgress writes nothing back to the settings.
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
    }

    /**
     * Sets audioManager, which the music branch of setUp(), the media buttons and VolumeObserver
     * all use.
     */
    private void initVolume() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volumeLayout = rootView.findViewById(R.id.control_center_volume);
        volumeSeekBar = rootView.findViewById(R.id.volume_seekbar);
        // Each slider step is one volume index. If the stream's maximum is 15, the slider has 16
        // positions, 0 to 15.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.getThumb().mutate().setAlpha(0);
        // As with brightness, the listener comes after the starting progress is set.
        volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
    }

    /**
     * Animates scaleX and scaleY together over 200 ms. The press handlers pass 1 to 1.03 and back,
     * a 3% growth.
     */
    public void animateScale(View view, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * Binds the tiles. Tiles with an on/off state draw it from the system first. Gesture tiles use
     * a local tap test, while Wi‑Fi, Bluetooth, cellular and airplane use plain click listeners.
     */
    private void initToggles() {
        flashlightButton = rootView.findViewById(R.id.control_center_flash_light);
        // Drawn from FlashController's state, so a torch that is already on shows as on when the
        // panel opens.
        if (flashController.isTorchOn()) {
            flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_on);
            flashlightButton.setBackgroundResource(R.drawable.control_center_flash_light_on_shape);
        } else {
            flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_off);
            flashlightButton.setBackgroundResource(R.drawable.control_center_group_shape);
        }
        flashlightButton.setClickable(true);
        // Without a flash the tile is disabled and gets no touch listener, so it can't switch.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            flashlightButton.setEnabled(false);
        else
            flashlightButton.setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture state: the down coordinates are recorded on ACTION_DOWN, and a fixed
                // 20-pixel slop is used on ACTION_UP.
                private float downX;
                private float downY;
                private int touchSlop = 20;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            animateScale(v, 1, 1.03f, 1, 1.03f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            animateScale(v, 1.03f, 1, 1.03f, 1);
                            float upx = event.getX();
                            float upy = event.getY();
                            // A tap needs the finger to lift within 20 px of the down point on
                            // each axis and less than 200 ms after the down. Down at (10, 10) and
                            // up at (25, 28) after 150 ms gives dx 15 and dy 18, so it is a tap.
                            // Up at (35, 10) gives dx 25 and is rejected. A 250 ms press is
                            // rejected too.
                            if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                                // The torch state is read again at tap time. The icon is swapped
                                // before turnOff() or turnOn() is called.
                                if (flashController.isTorchOn()) {
                                    flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_off);
                                    flashlightButton.setBackgroundResource(R.drawable.control_center_group_shape);
                                    flashController.turnOff();
                                } else {
                                    flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_on);
                                    flashlightButton.setBackgroundResource(R.drawable.control_center_flash_light_on_shape);
                                    flashController.turnOn();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            animateScale(v, 1.03f, 1, 1.03f, 1);
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every event, so the view's own onTouchEvent and
                    // click handling never run. The tap is detected only by the test above.
                    return true;
                }

                // Uses !(d > slop), so a move of exactly 20 px still counts as a tap.
                private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                    float dx = Math.abs(startX - endX);
                    float dy = Math.abs(startY - endY);
                    return !(dx > touchSlop) && !(dy > touchSlop);
                }
            });
        // Opens TransparentActivity with ACTIVITY_CALL 2 on a tap, using the same slop and time
        // test as the flashlight.
        cameraButton = rootView.findViewById(R.id.control_center_camera);
        cameraButton.setClickable(true);
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        animateScale(v, 1, 1.03f, 1, 1.03f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        float upx = event.getX();
                        float upy = event.getY();
                        if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                            Log.e("tester","vao day");
                            Intent intent = new Intent(context, TransparentActivity.class);
                            intent.putExtra("ACTIVITY_CALL", 2);
                            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an
                            // Activity. CLEAR_TOP closes activities above an existing
                            // TransparentActivity in its task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });
        // Same tap gesture, launching TransparentActivity with ACTIVITY_CALL 3.
        calculatorButton = rootView.findViewById(R.id.control_center_calculator);
        calculatorButton.setClickable(true);
        calculatorButton.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        animateScale(v, 1, 1.03f, 1, 1.03f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        float upx = event.getX();
                        float upy = event.getY();
                        if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                            Intent intent = new Intent(context, TransparentActivity.class);
                            intent.putExtra("ACTIVITY_CALL", 3);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });

        // Same tap gesture with ACTIVITY_CALL 4.
        alarmButton = rootView.findViewById(R.id.control_center_alarm);
        alarmButton.setClickable(true);
        alarmButton.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        animateScale(v, 1, 1.03f, 1, 1.03f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        float upx = event.getX();
                        float upy = event.getY();
                        if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                            Intent intent = new Intent(context, TransparentActivity.class);
                            intent.putExtra("ACTIVITY_CALL", 4);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });
        // ACCELEROMETER_ROTATION 1 picks the lock_device_on drawables, and any other value picks
        // the off ones. If the setting is missing, the exception is caught and the layout's
        // default image stays.
        rotationLockButton = rootView.findViewById(R.id.control_center_lock_rotate);
        try {
            if (Settings.System.getInt(context.getContentResolver(), ACCELEROMETER_ROTATION) == 1) {
                rotationLockButton.setImageResource(R.drawable.ios11_control_center_lock_device_on);
                rotationLockButton.setBackgroundResource(R.drawable.control_center_group_3_shape);
            } else {
                rotationLockButton.setImageResource(R.drawable.ios11_control_center_lock_device_off);
                rotationLockButton.setBackgroundResource(R.drawable.control_center_group_shape);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        rotationLockButton.setClickable(true);
        // A tap calls toggleRotationLock(), which redraws this button itself.
        rotationLockButton.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        animateScale(v, 1, 1.03f, 1, 1.03f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        float upx = event.getX();
                        float upy = event.getY();
                        if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                            toggleRotationLock();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });
        // toggleDnd() also reads notificationManager, so it must be set here before the first tap.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        dndButton = rootView.findViewById(R.id.control_center_dnd);
        // From M on, the interruption filter decides: any filter other than ALL shows
        // do-not-disturb as on.
        if (Build.VERSION.SDK_INT >= M) {
            if(notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL){
                dndButton.setImageResource(R.drawable.ios11_control_center_dnd_on);
                dndButton.setBackgroundResource(R.drawable.control_center_group_3_shape);
            } else {
                dndButton.setImageResource(R.drawable.ios11_control_center_dnd_off);
                dndButton.setBackgroundResource(R.drawable.control_center_group_shape);
            }
        } else {
            try {
                // Settings.Global exists only from JELLY_BEAN_MR1 on; below that the tile keeps
                // its layout image. zen_mode 0 shows off, and any other value shows on.
                if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
                    if(Settings.Global.getInt(context.getContentResolver(), "zen_mode") == 0){
                        dndButton.setImageResource(R.drawable.ios11_control_center_dnd_off);
                        dndButton.setBackgroundResource(R.drawable.control_center_group_shape);
                    } else {
                        dndButton.setImageResource(R.drawable.ios11_control_center_dnd_on);
                        dndButton.setBackgroundResource(R.drawable.control_center_group_3_shape);
                    }
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        dndButton.setClickable(true);
        // Same tap gesture. A tap calls toggleDnd(), which does the access check and the redraw.
        dndButton.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        animateScale(v, 1, 1.03f, 1, 1.03f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        float upx = event.getX();
                        float upy = event.getY();
                        if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                            toggleDnd();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });
        // Same press animation as the media card container.
        group1Layout = rootView.findViewById(R.id.control_center_group_1);
        group1Layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animateScale(v, 1, 1.03f, 1, 1.03f);
                } else {
                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                    }
                }
                return true;
            }
        });
        // Initial draw only; unlike WifiReceiver, this does not notify the callback.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiButton = rootView.findViewById(R.id.control_center_wifi);
        if (wifiManager.isWifiEnabled()) {
            wifiButton.setImageResource(R.drawable.ios11_control_center_wifi_on);
            wifiButton.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
        }
        else {
            wifiButton.setImageResource(R.drawable.ios11_control_center_wifi_off);
            wifiButton.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
        }
        // Switches by the live state, then redraws and notifies the callback at once from the
        // requested state. WifiReceiver redraws again as the state broadcasts arrive.
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                    wifiButton.setImageResource(R.drawable.ios11_control_center_wifi_off);
                    wifiButton.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
                    callback.setWifiIconVisible(false);
                } else {
                    wifiManager.setWifiEnabled(true);
                    wifiButton.setImageResource(R.drawable.ios11_control_center_wifi_on);
                    wifiButton.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
                    callback.setWifiIconVisible(true);
                }
            }
        });

        // Initial draw only, without notifying the callback; BluetoothReceiver's broadcasts do
        // that later.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothButton = rootView.findViewById(R.id.control_center_bluetooth);
        if(bluetoothAdapter.isEnabled()){
            bluetoothButton.setImageResource(R.drawable.ios11_control_center_bluetooth_on);
            bluetoothButton.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
        } else {
            bluetoothButton.setImageResource(R.drawable.ios11_control_center_bluetooth_off);
            bluetoothButton.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
        }
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bluetoothAdapter.isEnabled()){
                    // enable() and disable() return before the change completes. isEnabled() is
                    // true only in STATE_ON, so a TURNING_ON broadcast after enable() briefly
                    // redraws the tile as off until STATE_ON arrives.
                    bluetoothAdapter.disable();
                    bluetoothButton.setImageResource(R.drawable.ios11_control_center_bluetooth_off);
                    bluetoothButton.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
                    callback.setBluetoothIconVisible(false);
                }
                else {
                    bluetoothAdapter.enable();
                    bluetoothButton.setImageResource(R.drawable.ios11_control_center_bluetooth_on);
                    bluetoothButton.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
                    callback.setBluetoothIconVisible(true);
                }
            }
        });

        // Cellular and airplane use plain click listeners, so they get no press animation and no
        // 200 ms limit. They open TransparentActivity with ACTIVITY_CALL 5 and 6.
        cellularButton = rootView.findViewById(R.id.control_center_cellular);

        cellularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransparentActivity.class);
                intent.putExtra("ACTIVITY_CALL", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        airplaneButton = rootView.findViewById(R.id.control_center_airplane);

        airplaneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransparentActivity.class);
                intent.putExtra("ACTIVITY_CALL", 6);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Same tap gesture; where it leads depends on advancedMode at tap time.
        settingsButton = rootView.findViewById(R.id.control_center_settings);
        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        animateScale(v, 1, 1.03f, 1, 1.03f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        float upx = event.getX();
                        float upy = event.getY();
                        if(isWithinSlop(downX, upx, downY, upy) && (event.getEventTime() - event.getDownTime()) < 200){
                            // Without advanced mode, TransparentActivity opens with ACTIVITY_CALL
                            // 8. With it, the callback's showPasscode() runs instead.
                            if (!advancedMode) {
                                Intent intent = new Intent(context, TransparentActivity.class);
                                intent.putExtra("ACTIVITY_CALL", 8);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else
                                callback.showPasscode();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        animateScale(v, 1.03f, 1, 1.03f, 1);
                        break;
                    default:
                        break;
                }
                return true;
            }

            private boolean isWithinSlop(float startX, float endX, float startY, float endY) {
                float dx = Math.abs(startX - endX);
                float dy = Math.abs(startY - endY);
                return !(dx > touchSlop) && !(dy > touchSlop);
            }
        });
    }
    /**
     * Redraws the Bluetooth tile from the adapter and passes the same value to the callback. It
     * runs for every broadcast BluetoothReceiver gets.
     */
    private void updateBluetoothState(){
        if(bluetoothAdapter.isEnabled()){
            bluetoothButton.setImageResource(R.drawable.ios11_control_center_bluetooth_on);
            bluetoothButton.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
            callback.setBluetoothIconVisible(true);
        }
        else {
            bluetoothButton.setImageResource(R.drawable.ios11_control_center_bluetooth_off);
            bluetoothButton.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
            callback.setBluetoothIconVisible(false);
        }
    }
    /**
     * For the lock host, once the view is out of its window: unregisters the volume observer of
     * getView() and the receivers of the last setUp().
     */
    public void release() {
        // The null check covers a release() before any getView(), when no observer exists.
        if (volumeObserver != null) {
            context.getContentResolver().unregisterContentObserver(volumeObserver);
        }
        unregisterReceivers();
    }

    /**
     * Unregisters the Wi‑Fi, Bluetooth and music receivers as one set. It is guarded by
     * wifiReceiver because unregistering a receiver that is not registered throws
     * IllegalArgumentException. Clearing the field makes a second call in a row do nothing.
     */
    private void unregisterReceivers() {
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
            context.unregisterReceiver(bluetoothReceiver);
            // Picks the music receiver with the same SDK test that setUp() used to register it.
            context.unregisterReceiver(Build.VERSION.SDK_INT >= LOLLIPOP ? musicMetaReceiver : legacyMusicReceiver);
            wifiReceiver = null;
        }
    }
    /**
     * Each call creates and registers a new BluetoothReceiver and overwrites the field.
     * Connection-state and ACL connect or disconnect events are included, but each only triggers
     * the enabled-state redraw.
     */
    public void registerBluetoothReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        bluetoothReceiver = new BluetoothReceiver();
        context.registerReceiver(bluetoothReceiver,new IntentFilter(intentFilter));
    }
    /**
     * On M and newer, setInterruptionFilter needs notification policy access granted to the app;
     * without it the platform throws SecurityException, so nothing is switched. Any state other
     * than ALL switches to ALL, and ALL switches to ALARMS.
     */
    private void toggleDnd(){
        if (Build.VERSION.SDK_INT >= M) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                return;
            }
            // The icon is drawn after setInterruptionFilter returns, so it matches the filter just
            // requested.
            if(notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL){
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                dndButton.setImageResource(R.drawable.ios11_control_center_dnd_off);
                dndButton.setBackgroundResource(R.drawable.control_center_group_shape);
            } else {
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                dndButton.setImageResource(R.drawable.ios11_control_center_dnd_on);
                dndButton.setBackgroundResource(R.drawable.control_center_group_3_shape);
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
                    // zen_mode is toggled between 0 and 1: 0 becomes 1, and any other value, such
                    // as 2, becomes 0. The icon changes only after the write returns, since an
                    // exception skips the rest of the block.
                    if(Settings.Global.getInt(context.getContentResolver(), "zen_mode") == 0){
                        Settings.Global.putInt(context.getContentResolver(), "zen_mode", 1);
                        dndButton.setImageResource(R.drawable.ios11_control_center_dnd_on);
                        dndButton.setBackgroundResource(R.drawable.control_center_group_3_shape);
                    } else {
                        Settings.Global.putInt(context.getContentResolver(), "zen_mode", 0);
                        dndButton.setImageResource(R.drawable.ios11_control_center_dnd_off);
                        dndButton.setBackgroundResource(R.drawable.control_center_group_shape);
                    }
                }
            } catch (Settings.SettingNotFoundException | SecurityException e) {
                // Writing the global zen_mode needs WRITE_SECURE_SETTINGS; without it nothing is
                // switched.
                e.printStackTrace();
            }
        }
    }
    /**
     * Redraws rotationLockButton, so initToggles() must have run first. Writing these System
     * settings needs WRITE_SETTINGS.
     */
    public void toggleRotationLock(){
        try{
            if (Settings.System.getInt(context.getContentResolver(), ACCELEROMETER_ROTATION) == 1) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // USER_ROTATION is written before auto-rotate is turned off, so the fixed
                // orientation is the one now on screen. A device in landscape at rotation 1
                // (ROTATION_90) stays at 1.
                Settings.System.putInt(context.getContentResolver(), Settings.System.USER_ROTATION, display.getRotation());
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                rotationLockButton.setImageResource(R.drawable.ios11_control_center_lock_device_off);
                rotationLockButton.setBackgroundResource(R.drawable.control_center_group_shape);
            } else {
                // Turning auto-rotate back on leaves USER_ROTATION as it was.
                Settings.System.putInt(context.getContentResolver(), ACCELEROMETER_ROTATION, 1);
                rotationLockButton.setImageResource(R.drawable.ios11_control_center_lock_device_on);
                rotationLockButton.setBackgroundResource(R.drawable.control_center_group_3_shape);
            }
        }
        catch (Settings.SettingNotFoundException e) {
            // A missing ACCELEROMETER_ROTATION setting leaves both the setting and the icon
            // unchanged.
            e.printStackTrace();
        }
    }
    /**
     * Animates the views that setUp() bound, so it must come after setUp(). The Wi‑Fi, Bluetooth,
     * cellular and airplane tiles get no animation of their own here.
     */
    public void show() {
        animateIn(group1Layout);
        animateIn(group2Layout);
        animateIn(rotationLockButton);
        animateIn(dndButton);
        animateIn(settingsButton);
        animateIn(brightnessLayout);
        animateIn(volumeLayout);
        animateIn(flashlightButton);
        animateIn(alarmButton);
        animateIn(calculatorButton);
        animateIn(cameraButton);
        // All animations start before the root is made visible, and all last 200 ms.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Grows a view from nothing to full size while fading it in, over 200 ms, about its centre.
     */
    private void animateIn(View view) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        // The pivot uses the last measured size with integer division, so a view 301 px wide gets
        // a pivot of 150. A view not yet measured has size 0 and scales from its top-left corner.
        view.setPivotX(view.getMeasuredWidth() / 2);
        view.setPivotY(view.getMeasuredHeight() / 2);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, pvhA);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the volume slider matched to STREAM_MUSIC whenever a watched system setting changes.
     */
    public class VolumeObserver extends ContentObserver {
        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Both fields are null until setUp() runs, yet getView() registers the observer first,
            // so a change can arrive before the slider exists.
            if (volumeSeekBar != null && audioManager != null)
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
