/*
 * Builds a lock screen view tree: a full-screen three-page ViewPager inside a FrameLayout, with a
 * status bar, page indicators and a control center bar layered above it, and the wallpaper as the
 * root background. Selecting page 0 posts finishUnlock when no passcode is set, and selecting page
 * 2 starts TransparentActivity. An upward drag on the indicators fades the home views and, past
 * swipeThreshold, switches to the control center through setPage, which is also how the home page
 * is restored. A registered receiver keeps the battery text, charging icon and battery drawable
 * current until release unregisters it. In the passcode flow, showPasscode sets passcodeRequested
 * and onPasscodeEntered stores a notification key. onPasscodeResult then starts the activity,
 * unlocks and forwards that key to the notification service.
 */
package com.braranex.lockscreenios;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bleupersan.lockios.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lock screen with a three-page pager over the wallpaper, a status bar on top, page indicators at
 * the bottom and a control center overlay. Page 1 is the resting page; selecting page 0 without
 * a passcode unlocks, and selecting page 2 starts TransparentActivity.
 */
public class LockHomeTheme8OSView implements HomeController, LockScreenView {
    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    final String tag = getClass().getSimpleName();

    Context context;
    FlashController callbacks;
    private SharedPreferences prefs;

    FrameLayout rootLayout;

    ViewPager pager;
    View statusBarView;
    View indicatorsView;
    LockScreenController headerView;
    ControlPanelView controlPanel;
    ControlCenterView bottomBar;


    /**
     * Decides what page 0 shows and whether selecting it unlocks. Changing it goes through
     * setPasscodeEnabled, which rebuilds the adapter so page 0 matches the new value.
     */
    boolean passcodeEnabled = false;
    /**
     * Pager position as last set by onPageSelected, setPage, selectCenterPage or
     * onPasscodeEntered.
     */
    private int currentPage = 0;
    /**
     * The swipe handler ignores touches unless this is HOME.
     */
    private LockHomeThemeXOSView.LockScreenPage currentScreen = LockHomeThemeXOSView.LockScreenPage.HOME;




    private TextView carrierText;
    private CarrierNameProvider carrierInfo;
    /**
     * Registered in initStatusBar and unregistered in release; the two calls must pair up.
     */
    private StatusBarReceiver batteryReceiver;



    /**
     * Key of the notification to open after a successful unlock; the empty string means there is
     * none.
     */
    String pendingNotification = "";
    boolean fromActionButton = false;
    /**
     * Set through setAcceptPasscode. While false, onPasscodeEntered drops every call that does not
     * come from the action button.
     */
    boolean inputEnabled = true;
    /**
     * Set by showPasscode and cleared by either outcome of onPasscodeResult. Only while it is set
     * does a successful result start the activity and return to HOME.
     */
    boolean passcodeRequested = false;

    /**
     * Upward drag in pixels at which the control center opens. It is also reused as the bottom
     * padding of the control center root.
     */
    int swipeThreshold = 220;

    /**
     * Children are added in drawing order, since a FrameLayout draws later children on top: the
     * pager first, then the status bar and indicators, and the control center last so it covers
     * everything when shown.
     */
    public LockHomeTheme8OSView(final Context context, FlashController callbacks) {

        this.callbacks = callbacks;
        this.context = context;

        this.rootLayout = new FrameLayout(context);

        this.pager = new ViewPager(context);





        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(pager, pagerParams);


        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Inflated without a parent; the layout params are supplied by addView instead.
        this.statusBarView = inflater.inflate(R.layout.lockscreen_statusbar, null);

        rootLayout.addView(statusBarView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Runs after the status bar is attached, because the receiver finds the battery views
        // through rootLayout. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also
        // delivers the current battery state.
        initStatusBar(statusBarView);

        indicatorsView = inflater.inflate(R.layout.lockscreen_oldtheme_indicators, null);
        FrameLayout.LayoutParams indParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        indParams.gravity = Gravity.BOTTOM;

        // A 30 px bottom padding lifts the indicator row off the screen edge.
        indicatorsView.setPadding(0,0,0,30);
        rootLayout.addView(indicatorsView, indParams);


        // Only the indicator row carries the swipe-up gesture; drags on the pager itself go to
        // paging.
        attachSwipeUpGesture(indicatorsView);

        // Supplies the view used as page 1 of the pager.
        headerView = new LockScreenController(context, this);

        View headerRoot = headerView.getView();

        // Add slide unlock text
        RelativeLayout.LayoutParams slideTextParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        slideTextParams.setMargins(0, 0, 0, 100);
        slideTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The cast requires the header's root view to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        ShimmerTextView slideText = (ShimmerTextView)inflater.inflate(R.layout.lockscreen_oldtheme_slideunlock_text, null);
        ((RelativeLayout)headerRoot).addView(slideText, slideTextParams);

        Shimmer shimmer = new Shimmer();
        // Each shimmer pass lasts 3000 ms.
        shimmer.setDuration(3000);
        shimmer.start(slideText);

        this.controlPanel = new ControlPanelView(context, callbacks, this);
        controlPanel.getView();

        bottomBar = new ControlCenterView(context, callbacks, this);

        LinearLayout bottomBarRoot = (LinearLayout) bottomBar.getView();
        bottomBarRoot.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // The 220 px bottom padding keeps the control center content above the area where the
        // swipe started.
        bottomBarRoot.setPadding(0,0,0,swipeThreshold);

        // Touches that no child of the control center consumes reach this listener. Each one
        // returns to HOME and is consumed.
        bottomBarRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setPage(LockHomeThemeXOSView.LockScreenPage.HOME);
                return true;
            }
        });

        rootLayout.addView(bottomBar.getView());

        // The control center starts hidden and is shown only through setPage(CONTROL_CENTER).
        setControlCenterVisible(false);


        // The adapter is installed before the listener, and it reads passcodeEnabled when it
        // builds each page.
        setupPagerAdapter();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The control panel is reset on every page change, not only when page 0 is left.
                controlPanel.reset();
                currentPage = position;
                updateIndicators(position);
                // Page 0 unlocks only without a passcode. With one, page 0 holds the control panel
                // and selecting it does nothing here.
                if (position == 0) {
                    if (!passcodeEnabled) {
                        Log.i(tag, "onPageSelect unlock");
                        // The unlock runs 300 ms after the selection rather than inside the
                        // callback.
                        pager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callbacks.finishUnlock();
                            }
                        }, 300);
                    }
                } else if (position == 2) {
                    // Page 2 is a blank view, so reaching it only starts the activity with extra
                    // ACTIVITY_CALL set to 2. FLAG_ACTIVITY_NEW_TASK lets the start work from a
                    // context that is not an Activity.
                    Intent intent = new Intent(context, TransparentActivity.class);
                    intent.putExtra("ACTIVITY_CALL", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //noop
            }
        });
        // With only three pages, a limit of 3 keeps every page alive once it has been created.
        pager.setOffscreenPageLimit(3);

    }

    /**
     * Fades the pager, status bar and touched view as the finger moves up. Crossing swipeThreshold
     * opens the control center, and lifting the finger fades everything back in.
     */
    private void attachSwipeUpGesture(View view) {
        // Add touch handler
        view.setOnTouchListener(new View.OnTouchListener() {
            float downY;
            float curY, prevY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets touches outside HOME pass to other handlers.
                if (currentScreen != LockHomeThemeXOSView.LockScreenPage.HOME) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (currentScreen.equals(LockHomeThemeXOSView.LockScreenPage.HOME)) {
                            //Start time counter to animate view
                            final float startAlpha = pager.getAlpha();
                            new CountDownTimer(400, 10) {
                                public void onTick(long millisUntilFinished) {
                                    pager.setAlpha(startAlpha + (1 - startAlpha) * (400 - millisUntilFinished) / 400);
                                    indicatorsView.setAlpha(startAlpha + (1 - startAlpha) * (400 - millisUntilFinished) / 400);
                                    statusBarView.setAlpha(startAlpha + (1 - startAlpha) * (400 - millisUntilFinished) / 400);

                                }

                                // Ticks can stop short of the full 400 ms, so the end state is set
                                // to exactly 1.
                                public void onFinish() {
                                    pager.setAlpha(1f);
                                    statusBarView.setAlpha(1f);
                                    indicatorsView.setAlpha(1f);
                                }
                            }.start();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used, so the reading is not tied to the
                        // position of the view being faded.
                        prevY = curY = event.getRawY();
                        downY = curY;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        curY = event.getRawY();
                        // Screen Y grows downward, so a positive delta means the finger moved up;
                        // downward drags change nothing.
                        float deltaScrollY = downY - curY;
                        if (deltaScrollY > 0) {
                            if (deltaScrollY < swipeThreshold) {
                                // Alpha falls linearly with drag distance. For example, a 110 px
                                // drag gives fade = 110 / 220 = 0.5, so alpha is 0.5.
                                float fade = deltaScrollY / swipeThreshold;
                                pager.setAlpha((1 - fade));
                                statusBarView.setAlpha((1 - fade));
                                // This is the indicator row, the view the listener is attached to.
                                view.setAlpha((1 - fade));
                            } else {
                                // At 220 px or more the control center opens. Each further MOVE
                                // beyond the threshold calls setPage again, because currentScreen
                                // stays HOME.
                                setPage(LockHomeThemeXOSView.LockScreenPage.CONTROL_CENTER);
                            }
                        }
                        prevY = curY;
                        break;
                }
                // Consuming every event, including DOWN, keeps the MOVE and UP events of the same
                // gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * The visibility of the charging icon doubles as the stored charging state, which the battery
     * change branch reads. 15 percent is the boundary for the low battery drawable: at 15 or below
     * it is low, above it normal or charging.
     */
    public class StatusBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On power connect or disconnect the icon is toggled, and the drawable is picked from
            // the bar's current progress.
            if (Intent.ACTION_POWER_CONNECTED.equals (intent.getAction ()))
            {
                Log.i(LockHomeTheme8OSView.this.tag, "ACTION_POWER_CONNECTED");
                rootLayout.findViewById(R.id.lockscreen_statusbar_charging).setVisibility(View.VISIBLE);
                ProgressBar batteryBar = rootLayout.findViewById(R.id.lockscreen_statusbar_battery);
                if(batteryBar.getProgress()>15)
                {
                    batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.charging_normal_battery_seekbar_progress));
                }else{
                    batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }


            }else
            if (Intent.ACTION_POWER_DISCONNECTED.equals (intent.getAction ()))
            {
                Log.i(LockHomeTheme8OSView.this.tag, "ACTION_POWER_DISCONNECTED");
                rootLayout.findViewById(R.id.lockscreen_statusbar_charging).setVisibility(View.GONE);
                ProgressBar batteryBar = rootLayout.findViewById(R.id.lockscreen_statusbar_battery);
                if(batteryBar.getProgress()>15)
                {
                    batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.normal_battery_seekbar_progress));
                }else{
                    batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }

            }
            else if (Intent.ACTION_BATTERY_LOW.equals (intent.getAction ()))
            {
                Log.i(LockHomeTheme8OSView.this.tag, "BATTERY_LOW");
            }else
            if (Intent.ACTION_BATTERY_OKAY.equals (intent.getAction ()))
            {
                Log.i(LockHomeTheme8OSView.this.tag, "BATTERY_OKAY");
            }else
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction ())) {
                Log.i(LockHomeTheme8OSView.this.tag, "android.net.ConnectivityManager.CONNECTIVITY_ACTION");

            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Log.i(LockHomeTheme8OSView.this.tag, "android.ACTION_BATTERY_CHANGED");
                TextView percentText = rootLayout.findViewById(
                        R.id.lockscreen_statusbar_textbattery);
                // Percent is level * 100 / scale. For example, level 45 and scale 50 give 4500 /
                // 50 = 90. If both extras are missing, -100 / -1 gives 100.
                int newProgress = (int) ((float) (intent.getIntExtra("level", -1) * 100) / intent.getIntExtra("scale", -1));
                percentText.setText(
                        newProgress + "%");

                ProgressBar batteryBar = rootLayout.findViewById(R.id.lockscreen_statusbar_battery);
                int oldProgress = batteryBar.getProgress();
                batteryBar.setProgress(newProgress);
                // The drawable changes only when progress crosses 15. For example, 16 to 15
                // switches to low, while 20 to 18 keeps the current drawable. Going above 15, the
                // choice between charging and normal follows the charging icon's visibility.
                if(oldProgress<=15 && newProgress>15)
                {
                    if(rootLayout.findViewById(R.id.lockscreen_statusbar_charging).getVisibility()==View.VISIBLE)
                    {
                        batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.charging_normal_battery_seekbar_progress));
                    }else
                    {
                        batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.normal_battery_seekbar_progress));
                    }

                }else
                    if(oldProgress>15 && newProgress<=15)
                {

                    batteryBar.setProgressDrawable(LockHomeTheme8OSView.this.context.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }
            }
        }
    }
    /**
     * A null argument means the state is read from WifiManager instead of being given.
     */
    @Override
    public void setWifiIconVisible(Boolean visible) {
        if (visible == null){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            visible = wifiManager.isWifiEnabled()? true: false;
        }
        View wifiIcon = rootLayout.findViewById(R.id.lockscreen_statusbar_wifiicon);
        if ( visible==true){
            wifiIcon.setVisibility(View.VISIBLE);
        } else {
            wifiIcon.setVisibility(View.GONE);
        }
    }
    @Override
    public void setBluetoothIconVisible(Boolean visible) {
        // A null argument means the state is read from the default Bluetooth adapter.
        if (visible == null){
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            visible = bluetoothAdapter.isEnabled()? true: false;
        }
        View bluetooth = rootLayout.findViewById(R.id.lockscreen_statusbar_bluetooth);

        if (visible==true){
            bluetooth.setVisibility(View.VISIBLE);
        } else {
            bluetooth.setVisibility(View.GONE);
        }
    }
    /**
     * Only the percentage text is hidden; the battery bar keeps its visibility.
     */
    @Override
    public void setBatteryVisible(boolean visible) {
        TextView batteryText= rootLayout.findViewById(R.id.lockscreen_statusbar_textbattery);
        if (visible){
            batteryText.setVisibility(View.VISIBLE);
        } else {
            batteryText.setVisibility(View.GONE);
        }
    }

    /**
     * Asset wallpapers are read from the assets folder under "wps/". Otherwise the image comes
     * from WallpaperHelper under the name "wall". The asset stream is closed through
     * WallpaperHelper after decoding.
     */
    @Override
    public void setWallpaper(String wallpaperPath, boolean fromAsset) {
        Drawable drawable;
        if (fromAsset){
            InputStream ims = null;
            try {
                ims = context.getAssets().open("wps/"+wallpaperPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // load image as Drawable

            drawable = Drawable.createFromStream(ims, null);
            WallpaperHelper.close(ims);
        } else {
            drawable = WallpaperHelper.loadDrawable(context, "wall");
        }

        // set image as the root background
        rootLayout.setBackground(drawable);
    }

    @Override
    public void onPanelIconChanged(String packageName) {
    }

    @Override
    public void onPanelTextChanged(String text) {
    }

    @Override
    public void setPanelText(String msg) {
        // Passed straight to the control panel view.
        controlPanel.setPanelText(msg);
    }

    @Override
    public void setHomeText(String text){
        TextView textView = headerView.getView().findViewById(R.id.lockscreen_oldtheme_text);
        // If the header layout has no such text view, the call does nothing.
        if (textView!=null) {
            textView.setText(text);
        }
    }
    /**
     * Set up the paging adapter for the main pager.
     */
    public void setupPagerAdapter() {
        // Page 0 shows the control panel only with a passcode, and an empty placeholder otherwise.
        // That is why setPasscodeEnabled rebuilds the adapter. Each returned view is its own key, matched
        // by identity in isViewFromObject.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inserted at index 0 of the container. Pages 0 and 2 get a new blank
                // View each time they are created, except page 0 with a passcode, which reuses the
                // control panel's view.
                View view = null;
                switch (position) {
                    case 0:
                        if (passcodeEnabled) {
                            view = controlPanel.getView();
                        } else {
                            view = new View(context);
                        }
                        container.addView(view, 0);
                        break;
                    case 1:
                        view = headerView.getView();
                        container.addView(view, 0);
                        break;
                    case 2:
                        view = new View(context);
                        container.addView(view, 0);
                        break;
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object removed is the view returned by instantiateItem, because each page
                // view is its own key.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });
    }
    /**
     * Moves the pager to page 1. After 100 ms it marks only the second indicator as selected and
     * leaves the first and third as they are.
     */
    public void selectCenterPage() {
        currentPage = 1;
        pager.setCurrentItem(1);
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] activated = new int[]{android.R.attr.state_selected};
                rootLayout.findViewById(R.id.lockscreen_oldtheme_second_indicator).getBackground().setState(activated);
            }
        }, 100);
    }
    /**
     * Updates the page indicator icons to mark the selected page.
     */
    public void updateIndicators(int selectedIndex) {
        // Indices other than 0, 1 and 2 fall through the switch and leave all three indicators
        // unchanged.
        int[] activated = new int[] {android.R.attr.state_selected};
        int[] empty = new int[] {android.R.attr.state_empty};
        Drawable first = rootLayout.findViewById(R.id.lockscreen_oldtheme_first_indicator).getBackground();
        Drawable second = rootLayout.findViewById(R.id.lockscreen_oldtheme_second_indicator).getBackground();
        Drawable third = rootLayout.findViewById(R.id.lockscreen_oldtheme_third_indicator).getBackground();
        switch (selectedIndex) {
            case 0:
                first.setState(activated);
                second.setState(empty);
                third.setState(empty);
                break;
            case 1:
                first.setState(empty);
                second.setState(activated);
                third.setState(empty);
                break;
            case 2:
                first.setState(empty);
                second.setState(empty);
                third.setState(activated);
                break;
        }
    }

    public View getView() {
        return rootLayout;
    }

    @Override
    public void setPasscodeEnabled(boolean enabled) {
        // Acts only when the value changes: it rebuilds the adapter so page 0 matches the new
        // value, switches the bottom bar mode and returns to page 1. A repeated call with the same
        // value does nothing.
        if (this.passcodeEnabled!=enabled) {
            this.passcodeEnabled = enabled;
            setupPagerAdapter();
            bottomBar.setAdvancedMode(enabled);
            selectCenterPage();
        }
    }

    @Override
    public void setAcceptPasscode(boolean enabled) {
        this.inputEnabled = enabled;
    }


    @Override
    public void setNotificationListVisible(boolean visible) {
        headerView.setListVisible(visible);
    }

    @Override
    public void setMusicPanelVisible(boolean visible) {
        headerView.setMusicPanelVisible(visible);
    }

    @Override
    public void setControlPanelVisible(boolean visible) {
        controlPanel.setPanelVisible(visible);
    }

    @Override
    public void setControlPanelBackVisible(boolean visible) {
        controlPanel.setBackVisible(visible);
    }

    @Override
    public void set24HourClock(boolean use24Hour) {
        headerView.setUse24Hour(use24Hour);
    }

    @Override
    public void release() {
        // Calling release a second time would throw IllegalArgumentException, because the receiver
        // is already unregistered.
        context.unregisterReceiver(batteryReceiver);
        bottomBar.release();
    }


    private void initStatusBar(View statusBar){

        batteryReceiver = new StatusBarReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, intentFilter);

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        manager.getNetworkOperatorName();
        // The settings file "lockscreen_setting" holds the saved carrier name read by
        // updateCarrierName.
        prefs = context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);

        carrierInfo = new CarrierNameProvider();

        carrierText = statusBar.findViewById(R.id.lockscreen_statusbar_textcarrier);

        // Runs last, once prefs, carrierInfo and carrierText are all set.
        updateCarrierName();
    }

    private void updateCarrierName(){

        // The saved name under "carrier_name" wins, defaulting to the provider's name. An empty
        // saved name falls back to the provider name. An empty provider name shows no_sim even
        // when a saved name exists.
        String carrierName = prefs.getString("carrier_name", carrierInfo.getCarrierName(context));

        // equalsIgnoreCase("") is simply an emptiness test. The provider is queried again in each
        // branch instead of using the stored value.
        if(carrierName.equalsIgnoreCase("") && !carrierInfo.getCarrierName(context).equalsIgnoreCase(""))
        {
            carrierText.setText(carrierInfo.getCarrierName(context));
        }else if(carrierInfo.getCarrierName(context).equalsIgnoreCase(""))
        {
            carrierText.setText(context.getResources().getString(R.string.no_sim));
        }else
        {
            carrierText.setText(carrierName);
        }
    }


    @Override
    public void setPage(LockHomeThemeXOSView.LockScreenPage screen) {
        if(screen==LockHomeThemeXOSView.LockScreenPage.HOME){
            setControlCenterVisible(false);
            pager.setVisibility(View.VISIBLE);
            indicatorsView.setVisibility(View.VISIBLE);
            statusBarView.setVisibility(View.VISIBLE);


            // Resetting alpha undoes any partial fade left by the swipe handler.
            pager.setAlpha(1f);
            indicatorsView.setAlpha(1f);
            statusBarView.setAlpha(1f);

            // If this changes the page, onPageSelected also runs. The direct updateIndicators call
            // sets the marks even when the pager was already on page 1.
            pager.setCurrentItem(1);
            updateIndicators(1);
            currentPage = 1;

        } else if (screen==LockHomeThemeXOSView.LockScreenPage.CONTROL_CENTER){
            // INVISIBLE keeps the hidden views in the layout, so positions stay put when they are
            // shown again.
            pager.setVisibility(View.INVISIBLE);
            indicatorsView.setVisibility(View.INVISIBLE);
            statusBarView.setVisibility(View.INVISIBLE);

            setControlCenterVisible(true);

        } else if (screen==LockHomeThemeXOSView.LockScreenPage.PASSCODE){
            setControlCenterVisible(false);
            pager.setVisibility(View.VISIBLE);
            indicatorsView.setVisibility(View.VISIBLE);
            statusBarView.setVisibility(View.VISIBLE);


            pager.setAlpha(1f);
            indicatorsView.setAlpha(1f);
            statusBarView.setAlpha(1f);

            // Moving to page 0 fires onPageSelected, which posts an unlock if no passcode is set.
            pager.setCurrentItem(0);
            updateIndicators(0);
            currentPage = 0;
        }
    }

    @Override
    public void showPasscode() {
        // The flag must be set before the screen change so that onPasscodeResult starts the
        // activity afterwards.
        passcodeRequested = true;
        setPage(LockHomeThemeXOSView.LockScreenPage.PASSCODE);
    }

    @Override
    public void onPasscodeEntered(String notificationKey, boolean fromActionButton) {

        // A tap on the action button is taken even while input is disabled.
        if (fromActionButton || inputEnabled) {
            // The key and the source are stored before either branch, so both paths work on the
            // same pending values.
            pendingNotification = notificationKey;
            this.fromActionButton = fromActionButton;
            // With a passcode, the key waits in pendingNotification until onPasscodeResult
            // runs. Without one, unlock and completion run at once.
            if (passcodeEnabled) {
                // With a passcode, page 0 holds the control panel, and selecting it does not
                // unlock.
                pager.setCurrentItem(0);
                currentPage = 0;
            }else{

                callbacks.finishUnlock();
                Log.d("lockdev01","enterPassWorkDone call 1");
                // This unlocks first and then completes at once, which forwards any pending key.
                // If passcodeRequested is also set, onPasscodeResult starts the activity and calls
                // finishUnlock a second time.
                onPasscodeResult(true);
            }
        }
    }
    @Override
    public void onPasscodeResult(boolean isDone) {
        // On failure, both the pending key and the request flag are dropped, so a later success
        // neither opens the old notification nor starts the activity.
        if (!isDone) {
            pendingNotification = "";
            passcodeRequested = false;
            return;
        }

        if (passcodeRequested) {
            passcodeRequested = false;
            Intent intent = new Intent(context, TransparentActivity.class);
            // Starts the activity with extra ACTIVITY_CALL set to 8, returns to HOME and then
            // unlocks.
            intent.putExtra("ACTIVITY_CALL", 8);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            setPage(LockHomeThemeXOSView.LockScreenPage.HOME);

            callbacks.finishUnlock();
        }

        // The key is cleared after it is sent, so each notification is forwarded once; the empty
        // key sends nothing.
        if (!"".equals(pendingNotification)) {
            // forward the pending value to the notification service
            Intent intent = new Intent(context, NotificationLisenerIOSService.class);
            intent.putExtra("opennotification", pendingNotification);
            context.startService(intent);
            pendingNotification = "";
        }
    }

    /**
     * Hiding uses INVISIBLE, not GONE, and setUp runs only when showing.
     */
    void setControlCenterVisible(boolean visible) {
        if (visible) {
            bottomBar.getView().setVisibility(View.VISIBLE);
            // setUp runs on every show, including each repeated setPage call while a drag stays
            // beyond the threshold.
            bottomBar.setUp();
        } else {
            bottomBar.getView().setVisibility(View.INVISIBLE);
        }
    }

}
