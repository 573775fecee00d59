/*
 * Builds an iPhone-style lock screen inside one FrameLayout and routes touches, broadcasts and
 * passcode callbacks to it. The root stacks a wallpaper background, the home page from
 * LockScreenController (which gets flashlight and camera buttons), the passcode panel, the control
 * center, a draggable status bar and a bottom swipe strip. setPage shows exactly one of the three
 * pages. The status bar and bottom strip listeners drive page changes, fades and the swipe unlock
 * through FlashController. The fields currentPage, dragging, passcodeEnabled, unlockRequested and
 * pendingNotification are shared, and onPasscodeEntered, showPasscode and onPasscodeResult hand
 * the unlock and notification requests to each other through them.
 */
package com.braranex.lockscreenios;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Owns every view it builds and acts as the callback target for its LockScreenController,
 * ControlPanelView and ControlCenterView. Callers attach getView() and must call release() to
 * unregister the broadcast receiver.
 */
public class LockHomeThemeXOSView implements HomeController, LockScreenView {
    /**
     * The three pages setPage switches among. HOME also shows the bottom strip, and PASSCODE shows
     * the control panel view.
     */
    public enum LockScreenPage {HOME, PASSCODE, CONTROL_CENTER}

    /**
     * Distance in raw screen pixels that decides two things. On the bottom strip it is how far an
     * upward drag must go before the PASSCODE page opens. On the status bar it is the Y below
     * which a pull stays on HOME. Both listeners also divide by it to fade the home view.
     */
    int dragThreshold = 120;
    final String logTag = getClass().getSimpleName();
    /**
     * Starts at PASSCODE rather than HOME so that the constructor's final setPage(HOME) sees a
     * change and runs the full HOME setup.
     */
    private LockScreenPage currentPage = LockScreenPage.PASSCODE;
    /**
     * Chooses how the bottom strip behaves. When false, drags go to flashController as a swipe
     * unlock. When true, an upward drag fades the home page and opens PASSCODE.
     */
    boolean passcodeEnabled = false;
    /**
     * Set only by showPasscode. A successful onPasscodeResult consumes it to start the unlock
     * activity, and a failed result clears it.
     */
    private boolean unlockRequested = false;
    /**
     * Notification id waiting to be opened after a successful passcode result. The empty string
     * means there is none.
     */
    String pendingNotification = "";
    /**
     * Records whether the last accepted onPasscodeEntered call came from an action button.
     */
    boolean fromActionButton = false;
    /**
     * Gate for onPasscodeEntered. While false, only calls flagged as coming from an action button
     * get through.
     */
    boolean acceptPasscode = true;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on either drag listener. While it is
     * set, setPage(HOME) leaves the home alpha and the status bar position alone, so they keep
     * tracking the finger.
     */
    boolean dragging = false;
    /**
     * Posted through View.post in setPage rather than run directly, so show() runs on a later pass
     * of the UI message queue, after the visibility changes made in that call.
     */
    Runnable showControlPanelTask = new ControlPanelShowTask();
    Runnable showControlCenterTask = new ControlCenterShowTask();
    FlashController flashController;
    Context context;
    Activity activity;
    /**
     * translationY the status bar animates to when it is released at or below dragThreshold.
     */
    int statusBarMarginTop;
    FrameLayout rootView;
    private TorchController torchController;
    LockScreenController lockScreenController;
    ControlPanelView controlPanel;
    ControlCenterView controlCenter;
    private View statusBarView;
    TextView batteryText;
    View bottomView;
    View bottomTouchArea;
    TextView homeText;
    /**
     * These six animators are rebuilt by createAnimators on every switch to HOME. The fields
     * always point at the newest set, and PasscodeTouchListener cancels those.
     */
    ObjectAnimator slideUpAnimator;
    ObjectAnimator slideDownAnimator;
    ObjectAnimator holdAnimator;
    ObjectAnimator textSlideAnimator;
    ObjectAnimator textFadeAnimator;
    AnimatorSet animatorSet;
    /**
     * Raw Y above which a release on the bottom strip counts as a swipe unlock. The constructor
     * sets it to screen height minus strip height; for example, 1920 - 150 = 1770, and a release
     * at Y 1500 unlocks.
     */
    int unlockThreshold;
    ImageView flashlightButton;
    ImageView cameraButton;
    private CarrierNameProvider carrierProvider;
    private SharedPreferences preferences;
    private TextView carrierText;
    private StatusBarReceiver statusBarReceiver;

    /**
     * Ends one cycle of the home text. After the fade, the text is hidden and its alpha is put
     * back to 1, so the next cycle's slide starts fully visible.
     */
    class TextFadeListener implements Animator.AnimatorListener {
        TextFadeListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            homeText.setVisibility(View.GONE);
            homeText.setAlpha(1f);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            homeText.setVisibility(View.GONE);
            homeText.setAlpha(1f);
        }
    }

    /**
     * Shows the home text as its slide starts. When the slide ends, it waits one second and then
     * fades the text out.
     */
    class TextSlideListener implements Animator.AnimatorListener {
        TextSlideListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            homeText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        /**
         * The runnable reads textFadeAnimator when it runs, one second later. If createAnimators
         * has replaced the field by then, the newer fade animator is the one started.
         */
        @Override
        public void onAnimationEnd(Animator animation) {

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    textFadeAnimator.start();
                }
            }, 1000L);

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            homeText.setVisibility(View.GONE);
            homeText.setAlpha(1f);
        }
    }

    /**
     * Listens to holdAnimator, a 7-second alpha animation from 1 to 1 that changes nothing on
     * screen and works purely as a pause. When it ends normally it restarts animatorSet, which
     * keeps the hint loop going: set, hold, set and so on.
     */
    class HoldListener implements Animator.AnimatorListener {
        // cancel() also ends the animation; a cancelled one does not go on with the loop.
        boolean cancelled;

        HoldListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * Only an uncancelled finish continues the loop. A cancel from a touch on the strip stops
         * the loop until createAnimators builds it again.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                animatorSet.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            homeText.setVisibility(View.GONE);
            homeText.setAlpha(1f);
        }
    }

    /**
     * The up slide needs only cancel handling here. Its normal end is picked up by the AnimatorSet
     * that contains it.
     */
    class SlideUpListener implements Animator.AnimatorListener {
        SlideUpListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            homeText.setVisibility(View.GONE);
            homeText.setAlpha(1f);
        }
    }

    /**
     * Attached to animatorSet. A normal finish starts holdAnimator, and holdAnimator then restarts
     * the set.
     */
    class AnimatorSetListener implements Animator.AnimatorListener {
        // As in HoldListener: a cancelled set does not start the hold.
        boolean cancelled;

        AnimatorSetListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                holdAnimator.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            homeText.setVisibility(View.GONE);
            homeText.setAlpha(1f);
        }
    }

    /**
     * Keeps the status bar battery display current. It shows or hides the charging icon on power
     * changes, writes the percentage and progress on battery changes, and picks one of three
     * progress drawables from the level. Above 15 it uses normal, or charging-normal while
     * charging; at 15 or below it uses low whether charging or not. The other registered actions
     * are only logged.
     */
    public class StatusBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction())) {
                Log.i(logTag, "ACTION_POWER_CONNECTED");
                rootView.findViewById(R.id.lockscreen_statusbar_charging).setVisibility(View.VISIBLE);
                ProgressBar batteryBar = rootView.findViewById(R.id.lockscreen_statusbar_battery);
                // The progress bar holds the last percentage written by the BATTERY_CHANGED
                // branch, so it serves as the current level here.
                if (batteryBar.getProgress() > 15) {
                    batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.charging_normal_battery_seekbar_progress));
                } else {
                    batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }
            } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(intent.getAction())) {
                Log.i(logTag, "ACTION_POWER_DISCONNECTED");
                rootView.findViewById(R.id.lockscreen_statusbar_charging).setVisibility(View.GONE);
                ProgressBar batteryBar = rootView.findViewById(R.id.lockscreen_statusbar_battery);
                if (batteryBar.getProgress() > 15) {
                    batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.normal_battery_seekbar_progress));
                } else {
                    batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }
            } else if ("android.intent.action.BATTERY_LOW".equals(intent.getAction())) {
                Log.i(logTag, "BATTERY_LOW");
            } else if ("android.intent.action.BATTERY_OKAY".equals(intent.getAction())) {
                Log.i(logTag, "BATTERY_OKAY");
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                Log.i(logTag, "android.net.ConnectivityManager.CONNECTIVITY_ACTION");
            } else if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                Log.i(logTag, "android.ACTION_BATTERY_CHANGED");
                TextView percentText = rootView.findViewById(R.id.lockscreen_statusbar_textbattery);
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Converts the raw level to a percentage; for example, level 20 on scale 50 gives
                // 2000 / 50 = 40%.
                level = (int) (((float) (level * 100)) / scale);
                percentText.setText(level + "%");
                ProgressBar batteryBar = rootView.findViewById(R.id.lockscreen_statusbar_battery);
                // The drawable is swapped only when the level crosses 15. Going from 16 to 15
                // switches to low, and going from 15 to 16 switches back. A change that stays on
                // one side keeps the drawable the power branches chose.
                int lastLevel = batteryBar.getProgress();
                batteryBar.setProgress(level);
                if (lastLevel <= 15 && level > 15) {
                    // The charging icon's visibility, set by the power branches, acts as the
                    // charging state.
                    if (rootView.findViewById(R.id.lockscreen_statusbar_charging).getVisibility() == View.VISIBLE) {
                        batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.charging_normal_battery_seekbar_progress));
                    } else {
                        batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.normal_battery_seekbar_progress));
                    }
                } else if (lastLevel > 15 && level <= 15) {
                    batteryBar.setProgressDrawable(LockHomeThemeXOSView.this.context.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }
            }
        }
    }

    /**
     * Wrapped in a Runnable so setPage can cancel a pending show with removeCallbacks before
     * posting it again.
     */
    class ControlPanelShowTask implements Runnable {
        ControlPanelShowTask() {
        }

        @Override
        public void run() {
            controlPanel.show();
        }
    }

    class ControlCenterShowTask implements Runnable {
        ControlCenterShowTask() {
        }

        @Override
        public void run() {
            controlCenter.show();
        }
    }

    /**
     * Any finger lift on the control center goes back to HOME. It returns true so the view keeps
     * receiving the gesture through to ACTION_UP.
     */
    class ControlCenterTouchListener implements View.OnTouchListener {
        ControlCenterTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    setPage(LockScreenPage.HOME);
                    break;
            }
            return true;
        }
    }

    /**
     * Handles drags on the bottom strip. initialY is the strip's view Y when the touch goes down,
     * startY and lastY are raw screen Ys from that same moment, and currentY is the newest raw Y.
     * lastY trails currentY by one move event so each move can report its own step.
     */
    class PasscodeTouchListener implements View.OnTouchListener {
        float currentY;
        float initialY;
        float lastY;
        float startY;
        final View view;

        PasscodeTouchListener(View view) {
            this.view = view;
            this.initialY = this.view.getY();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Cancels every running hint animator so the strip and text stop under the finger.
                // The cancel callbacks set the listeners' cancelled flags, which keeps the loop
                // from restarting until the next switch to HOME.
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    if (slideDownAnimator.isRunning()) {
                        slideDownAnimator.cancel();
                    }
                    if (slideUpAnimator.isRunning()) {
                        slideUpAnimator.cancel();
                    }
                    if (textSlideAnimator.isRunning()) {
                        textSlideAnimator.cancel();
                    }
                    if (textFadeAnimator.isRunning()) {
                        textFadeAnimator.cancel();
                    }
                    if (holdAnimator.isRunning()) {
                        holdAnimator.cancel();
                    }
                    if (animatorSet.isRunning()) {
                        animatorSet.cancel();
                    }
                    this.initialY = this.view.getY();
                    this.startY = event.getRawY();
                    this.currentY = this.startY;
                    this.lastY = this.startY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    float raw = event.getRawY();
                    // Without a passcode, only the release point matters. A lift above
                    // unlockThreshold requests the swipe unlock, and any other lift reports false.
                    if (!passcodeEnabled) {
                        if (raw < unlockThreshold) {
                            flashController.setSwipeUnlock(true);
                            break;
                        } else {
                            flashController.setSwipeUnlock(false);
                            break;
                        }
                    }
                    // With a passcode, if the drag ended on HOME it fell short of dragThreshold.
                    // The strip is moved to the release point and then animated back to
                    // translationY 0 and alpha 1 over 400 ms while the home page fades back in.
                    // The body runs only for an upward drag (delta > 0).
                    if (currentPage.equals(LockScreenPage.HOME)) {
                        float delta = this.startY - raw;
                        if (delta > 0.0f) {
                            this.view.setY(this.initialY - delta);
                            ObjectAnimator pasAnimator = ObjectAnimator.ofPropertyValuesHolder(this.view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("translationY", new float[]{0.0f}), PropertyValuesHolder.ofFloat("alpha", new float[]{1.0f})});
                            pasAnimator.setDuration(400);
                            pasAnimator.start();
                            ObjectAnimator homeAnimator = ObjectAnimator.ofFloat(lockScreenController.getView(), "alpha", new float[]{1.0f});
                            homeAnimator.setDuration(400);
                            homeAnimator.start();
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.currentY = event.getRawY();
                    // Without a passcode, each move sends its own step to flashController. The
                    // step is negative when the finger moves up; for example, going from 900 to
                    // 880 sends -20.
                    if (!passcodeEnabled) {
                        flashController.setDragOffset(this.currentY - this.lastY);
                    } else {
                        Log.d("lockdebug", "passCodeEnable !");
                        // Upward distance from the touch-down point. Downward drags are ignored.
                        float drag = this.startY - this.currentY;
                        if (drag > 0.0f) {
                            // Below the threshold, the home page and strip fade in proportion and
                            // the strip follows the finger. With dragThreshold 120, a drag of 60
                            // gives alpha 0.5 and lifts the strip 60 px. At 120 or more, PASSCODE
                            // opens and the strip and home page are restored. Further moves past
                            // the threshold call setPage(PASSCODE) again, but since the page is
                            // unchanged only controlPanel.reset() runs.
                            if (drag < dragThreshold) {
                                lockScreenController.getView().setAlpha(1.0f - (drag / dragThreshold));
                                this.view.setY(this.initialY - drag);
                                this.view.setAlpha(1.0f - (drag / dragThreshold));
                            } else {
                                setPage(LockScreenPage.PASSCODE);
                                lockScreenController.getView().setAlpha(1.0f);
                                this.view.setY(this.initialY);
                                this.view.setAlpha(1.0f);
                            }
                        }
                    }
                    this.lastY = this.currentY;
                    break;
            }
            return true;
        }
    }

    /**
     * Lets the status bar be pulled down with the finger. The raw Y sets both the bar's position
     * and the widths of its left and right spacer views. A release above dragThreshold springs the
     * bar back to the top, while a pull past it opens the control center and leaves the bar at
     * statusBarMarginTop.
     */
    class StatusBarTouchListener implements View.OnTouchListener {
        float startY;
        private final View view;

        StatusBarTouchListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    this.startY = event.getRawY();
                    // Spacers are widened at touch-down only when the touch starts within the top
                    // 100 px. The bar jumps to the touch Y either way.
                    if (this.startY < 100.0f) {
                        View spaceLeft = v.findViewById(R.id.lockscreen_statusbar_spaceleftview);
                        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) spaceLeft.getLayoutParams();
                        leftParams.width = (int) this.startY;
                        spaceLeft.setLayoutParams(leftParams);
                        View spaceRight = v.findViewById(R.id.lockscreen_statusbar_spacerightview);
                        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) spaceRight.getLayoutParams();
                        rightParams.width = (int) this.startY;
                        spaceRight.setLayoutParams(rightParams);
                    }
                    this.view.setY(this.startY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    final float ypos = event.getRawY();
                    Log.i("end ypos", " Y " + ypos);
                    // A release above the threshold runs a 200 ms CountDownTimer that ticks about
                    // every 4 ms. Each tick scales the release point by the remaining time, so the
                    // bar, the spacers and the home fade all return together.
                    if (ypos < dragThreshold) {
                        final View view = v;
                        // Animate the status bar back to the top over 200 ms
                        new CountDownTimer(200, 4) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Linear interpolation from ypos toward 0. For example, with ypos
                                // 90 and 100 ms left, the offset is 90 * 100 / 200 = 45, and the
                                // home alpha is 1 - 45 / 120 = 0.625.
                                float offset = (ypos * millisUntilFinished) / 200.0f;
                                Log.i("myscrollview", "scrollend 2 scrollTO");
                                View spaceLeft = view.findViewById(R.id.lockscreen_statusbar_spaceleftview);
                                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) spaceLeft.getLayoutParams();
                                leftParams.width = (int) offset;
                                spaceLeft.setLayoutParams(leftParams);
                                View spaceRight = view.findViewById(R.id.lockscreen_statusbar_spacerightview);
                                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) spaceRight.getLayoutParams();
                                rightParams.width = (int) offset;
                                spaceRight.setLayoutParams(rightParams);
                                view.setY(offset);
                                lockScreenController.getView().setAlpha(1.0f - (offset / dragThreshold));
                            }

                            @Override
                            public void onFinish() {
                                View spaceLeft = view.findViewById(R.id.lockscreen_statusbar_spaceleftview);
                                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) spaceLeft.getLayoutParams();
                                leftParams.width = 0;
                                spaceLeft.setLayoutParams(leftParams);
                                View spaceRight = view.findViewById(R.id.lockscreen_statusbar_spacerightview);
                                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) spaceRight.getLayoutParams();
                                rightParams.width = 0;
                                spaceRight.setLayoutParams(rightParams);
                                view.setY(0.0f);
                                lockScreenController.getView().setAlpha(1.0f);
                            }
                        }.start();
                        break;
                    }
                    // Released at or below the threshold, where the move branch has already
                    // switched to CONTROL_CENTER. The bar settles at its control-center offset.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", new float[]{statusBarMarginTop});
                    anim.setDuration(400);
                    anim.start();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float movePos = event.getRawY();
                    Log.i("ypos", " Y " + movePos);
                    this.startY = movePos;
                    // The page follows the finger during the pull. Above dragThreshold it is HOME,
                    // with the home page fading as the bar descends (Y 60 of 120 gives alpha 0.5).
                    // At or below it is CONTROL_CENTER. The current-page checks keep setPage from
                    // running again on every move event.
                    if (movePos < dragThreshold) {
                        View spaceLeft = v.findViewById(R.id.lockscreen_statusbar_spaceleftview);
                        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) spaceLeft.getLayoutParams();
                        leftParams.width = (int) movePos;
                        spaceLeft.setLayoutParams(leftParams);
                        View spaceRight = v.findViewById(R.id.lockscreen_statusbar_spacerightview);
                        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) spaceRight.getLayoutParams();
                        rightParams.width = (int) movePos;
                        float alpha = movePos / dragThreshold;
                        lockScreenController.getView().setAlpha(1.0f - alpha);
                        spaceRight.setLayoutParams(rightParams);
                        if (currentPage != LockScreenPage.HOME) {
                            setPage(LockScreenPage.HOME);
                        }
                    } else if (currentPage != LockScreenPage.CONTROL_CENTER) {
                        setPage(LockScreenPage.CONTROL_CENTER);
                    }
                    this.view.setY(movePos);
                    break;
            }
            return true;
        }
    }

    /**
     * Construction order matters. The wallpaper needs rootView, the FrameLayout stacks its
     * children in the order they are added, setupButtons needs the home view, and setPage(HOME)
     * must come last because it uses bottomView, homeText and flashlightButton.
     */
    public LockHomeThemeXOSView(Context c, FlashController controller) {
        flashController = controller;
        context = c;
        activity = new Activity();
        statusBarMarginTop = c.getResources().getDimensionPixelSize(R.dimen.lock_home_statusbar_margin_top);
        rootView = new FrameLayout(c);
        loadWallpaper();
        torchController = new TorchController(c);
        lockScreenController = new LockScreenController(c, this);
        controlPanel = new ControlPanelView(c, controller, this);
        controlPanel.setCallback(this);
        controlCenter = new ControlCenterView(c, controller, this);
        LayoutInflater inflater = LayoutInflater.from(context);
        statusBarView = inflater.inflate(R.layout.lockscreen_statusbar, null);
        setupStatusBarTouch(statusBarView);
        batteryText = statusBarView.findViewById(R.id.lockscreen_statusbar_textbattery);
        // Page views are added first, so the status bar and the bottom strip added later draw
        // above them.
        rootView.addView(lockScreenController.getView());
        rootView.addView(controlPanel.getView());
        rootView.addView(controlCenter.getView());
        controlCenter.getView().setOnTouchListener(new ControlCenterTouchListener());
        controlPanel.setVisible(View.GONE);
        controlPanel.getView().setVisibility(View.GONE);
        controlCenter.getView().setVisibility(View.GONE);
        // The status bar is added after the page
        // views so it draws above them.
        rootView.addView(statusBarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Registers the receiver and fills in the carrier label. It needs statusBarView, because
        // the receiver and the carrier text look up views inside the root.
        registerStatusBarReceiver(statusBarView);
        Log.d("CCC", "LockHomeThemeXOSView: ");
        // The home view must be a RelativeLayout for this cast; the two buttons are placed in it
        // with RelativeLayout rules.
        setupButtons((RelativeLayout) lockScreenController.getView());
        bottomView = inflater.inflate(R.layout.lockscreen_bottom_view, null);
        bottomTouchArea = bottomView.findViewById(R.id.lock_screen_home_bottom);
        homeText = bottomView.findViewById(R.id.lock_screen_home_text);
        // Lets the root's children draw outside their own bounds.
        rootView.setClipChildren(false);
        int bottomTouchHeight = context.getResources().getDimensionPixelSize(R.dimen.lock_home_bottomtouch_height);
        // Uses the full display height from system metrics, which is compared with raw touch Ys in
        // PasscodeTouchListener.
        unlockThreshold = Resources.getSystem().getDisplayMetrics().heightPixels - bottomTouchHeight;
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomTouchHeight);
        // Keeps the touch strip pinned to the bottom of the root.
        bottomParams.gravity = Gravity.BOTTOM;
        rootView.addView(bottomView, bottomParams);
        setupPasscodeTouch(bottomView);
        setPage(LockScreenPage.HOME);
    }

    @Override
    public void setPasscodeEnabled(boolean enable) {
        passcodeEnabled = enable;
        controlCenter.setAdvancedMode(enable);
    }

    @Override
    public void setAcceptPasscode(boolean accept) {
        acceptPasscode = accept;
    }

    @Override
    public void setNotificationListVisible(boolean visible) {
        lockScreenController.setListVisible(visible);
    }

    @Override
    public void setMusicPanelVisible(boolean visible) {
        lockScreenController.setMusicPanelVisible(visible);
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
    public void setWifiIconVisible(Boolean visible) {
        if (visible == null) {
            visible = Boolean.valueOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        }
        View v = rootView.findViewById(R.id.lockscreen_statusbar_wifiicon);
        if (visible.booleanValue()) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBluetoothIconVisible(Boolean visible) {
        if (visible == null) {
            visible = Boolean.valueOf(BluetoothAdapter.getDefaultAdapter().isEnabled());
        }
        View v = rootView.findViewById(R.id.lockscreen_statusbar_bluetooth);
        if (visible.booleanValue()) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void set24HourClock(boolean use24Hour) {
        lockScreenController.setUse24Hour(use24Hour);
    }

    @Override
    public void setBatteryVisible(boolean visible) {
        TextView v = rootView.findViewById(R.id.lockscreen_statusbar_textbattery);
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWallpaper(String path, boolean fromAsset) {
        if (fromAsset) {
            InputStream stream = null;
            try {
                stream = context.getAssets().open("wps/" + path);

            } catch (IOException e) {
                e.printStackTrace();
            }
            Drawable wallpaper = Drawable.createFromStream(stream, null);
            WallpaperHelper.close(stream);
            rootView.setBackground(wallpaper);
            return;
        }
        rootView.setBackground(WallpaperHelper.loadDrawable(context, "wall"));
    }

    @Override
    public void setPanelText(String text) {
        controlPanel.setPanelText(text);
    }

    @Override
    public void onPanelIconChanged(String packagename) {
    }

    @Override
    public void onPanelTextChanged(String text) {
    }

    @Override
    public void setHomeText(String text) {
        homeText.setText(text);
    }

    /**
     * Adds two square buttons to the home page, the flashlight at the bottom left and the camera
     * at the bottom right. Each grows to 1.5x on touch-down and shrinks back on lift. The
     * flashlight is hidden on devices without a camera flash, and otherwise its icon starts from
     * the torch state reported by queryTorchOn.
     */
    void setupButtons(RelativeLayout parent) {
        RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.control_center_group_1_item_size), context.getResources().getDimensionPixelSize(R.dimen.control_center_group_1_item_size));
        flashParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.lock_home_button_margin_left_right);
        flashParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.lock_home_button_margin_bottom);
        flashParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flashlightButton = new ImageView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.control_center_group_1_image_padding);
        flashlightButton.setPadding(padding, padding, padding, padding);
        flashlightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_off);
        flashlightButton.setBackgroundResource(R.drawable.lock_home_button_shape);
        parent.addView(flashlightButton, flashParams);
        if (context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            if (flashController.queryTorchOn()) {
                flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_on);
                flashlightButton.setBackgroundResource(R.drawable.lock_home_flashlight_button_shape);
            } else {
                flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_off);
                flashlightButton.setBackgroundResource(R.drawable.lock_home_button_shape);
            }
        } else {
            flashlightButton.setVisibility(View.GONE);
        }
        flashlightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateScale(flashlightButton, 1.0f, 1.5f, 1.0f, 1.5f);
                        break;
                    // Toggles the torch on lift, based on isTorchOn. The icon and background are
                    // swapped before the controller call, so the button shows the new state right
                    // away.
                    case MotionEvent.ACTION_UP:
                        animateScale(flashlightButton, 1.5f, 1.0f, 1.5f, 1.0f);
                        if (flashController.isTorchOn()) {
                            flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_off);
                            flashlightButton.setBackgroundResource(R.drawable.lock_home_button_shape);
                            flashController.turnOff();
                            break;
                        } else {
                            flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_on);
                            flashlightButton.setBackgroundResource(R.drawable.lock_home_flashlight_button_shape);
                            flashController.turnOn();
                            break;
                        }
                }
                return true;
            }
        });
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.control_center_group_1_item_size), context.getResources().getDimensionPixelSize(R.dimen.control_center_group_1_item_size));
        cameraParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.lock_home_button_margin_left_right);
        cameraParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.lock_home_button_margin_bottom);
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With the bottom rule, this places the camera
        // button in the bottom-right corner.
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cameraButton = new ImageView(context);
        cameraButton.setPadding(padding, padding, padding, padding);
        cameraButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cameraButton.setImageResource(R.drawable.ios11_control_center_camera);
        cameraButton.setBackgroundResource(R.drawable.lock_home_button_shape);
        parent.addView(cameraButton, cameraParams);
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateScale(cameraButton, 1.0f, 1.5f, 1.0f, 1.5f);
                        break;
                    // On lift, opens TransparentActivity with ACTIVITY_CALL set to 2, in a new
                    // task.
                    case MotionEvent.ACTION_UP:
                        animateScale(cameraButton, 1.5f, 1.0f, 1.5f, 1.0f);
                        Intent cameraIntent = new Intent(context, TransparentActivity.class);
                        cameraIntent.putExtra("ACTIVITY_CALL", 2);
                        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        context.startActivity(cameraIntent);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Always resets the control panel, even when the page is unchanged. On a real change it hides
     * every page view and then shows only the target. Going to HOME refreshes the torch icon,
     * rebuilds and restarts the strip hint animators, and, unless a drag is in progress, restores
     * the home alpha and status bar. Going to PASSCODE resets the status bar regardless of
     * dragging. PASSCODE and CONTROL_CENTER drop any pending show before posting a new one, so
     * only one runs.
     */
    @Override
    public void setPage(LockScreenPage page) {
        controlPanel.reset();
        if (currentPage != page) {
            currentPage = page;
            lockScreenController.getView().setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            controlPanel.setVisible(View.GONE);
            controlPanel.getView().setVisibility(View.GONE);
            controlCenter.getView().setVisibility(View.GONE);
            RelativeLayout.LayoutParams layout;
            if (page == LockScreenPage.HOME) {
                if (context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                    if (flashController.queryTorchOn()) {
                        flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_on);
                        flashlightButton.setBackgroundResource(R.drawable.lock_home_flashlight_button_shape);
                    } else {
                        flashlightButton.setImageResource(R.drawable.ios11_control_center_flashlight_off);
                        flashlightButton.setBackgroundResource(R.drawable.lock_home_button_shape);
                    }
                } else {
                    flashlightButton.setVisibility(View.GONE);
                }
                if (!dragging) {
                    lockScreenController.getView().setAlpha(1.0f);
                    // Undoes a partial status bar pull so HOME starts with the bar at the top and
                    // no spacer width.
                    if (statusBarView.getY() != 0.0f) {
                        statusBarView.setY(0.0f);
                        View spaceLeft = statusBarView.findViewById(R.id.lockscreen_statusbar_spaceleftview);
                        layout = (RelativeLayout.LayoutParams) spaceLeft.getLayoutParams();
                        layout.width = 0;
                        spaceLeft.setLayoutParams(layout);
                        View spaceRight = statusBarView.findViewById(R.id.lockscreen_statusbar_spacerightview);
                        layout = (RelativeLayout.LayoutParams) spaceRight.getLayoutParams();
                        layout.width = 0;
                        spaceRight.setLayoutParams(layout);
                    }
                }
                createAnimators();
                lockScreenController.getView().setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            } else if (page.equals(LockScreenPage.PASSCODE)) {
                if (statusBarView.getY() != 0.0f) {
                    statusBarView.setY(0.0f);
                    View spaceLeft = statusBarView.findViewById(R.id.lockscreen_statusbar_spaceleftview);
                    layout = (RelativeLayout.LayoutParams) spaceLeft.getLayoutParams();
                    layout.width = 0;
                    spaceLeft.setLayoutParams(layout);
                    View spaceRight = statusBarView.findViewById(R.id.lockscreen_statusbar_spacerightview);
                    layout = (RelativeLayout.LayoutParams) spaceRight.getLayoutParams();
                    layout.width = 0;
                    spaceRight.setLayoutParams(layout);
                }
                controlPanel.getView().setVisibility(View.VISIBLE);
                controlPanel.getView().removeCallbacks(showControlPanelTask);
                controlPanel.getView().post(showControlPanelTask);
            } else if (page.equals(LockScreenPage.CONTROL_CENTER)) {
                controlCenter.setUp();
                controlCenter.getView().removeCallbacks(showControlCenterTask);
                controlCenter.getView().post(showControlCenterTask);
            }
        }
    }

    @Override
    public void showPasscode() {
        unlockRequested = true;
        setPage(LockScreenPage.PASSCODE);
    }

    @Override
    public void onPasscodeEntered(String notificationId, boolean fromActionButton) {
        // Ignored unless it comes from the action button or passcode entry is currently accepted.
        if (fromActionButton || acceptPasscode) {
            this.fromActionButton = fromActionButton;
            pendingNotification = notificationId;
            // With a passcode set, the notification and its source are held until
            // onPasscodeResult.
            if (passcodeEnabled) {
                setPage(LockScreenPage.PASSCODE);
                return;
            }
            // Without a passcode, the unlock finishes at once and the success path runs directly.
            // That path opens pendingNotification and starts the unlock activity only if
            // showPasscode set unlockRequested earlier.
            flashController.finishUnlock();
            Log.d("lockdebug", "enterPassWorkDone call 2");
            onPasscodeResult(true);
        }
    }

    @Override
    public void onPasscodeResult(boolean success) {
        Log.d("lockdebug", "enterPassWorkDone");
        if (success) {
            if (unlockRequested) {

                unlockRequested = false;
                Intent unlockIntent = new Intent(context, TransparentActivity.class);
                unlockIntent.putExtra("ACTIVITY_CALL", 8);
                unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(unlockIntent);
                flashController.finishUnlock();
            }
            if (!"".equals(pendingNotification)) {
                Intent notificationIntent = new Intent(context, NotificationLisenerIOSService.class);
                notificationIntent.putExtra("opennotification", pendingNotification);
                context.startService(notificationIntent);
                pendingNotification = "";
                return;
            }
            return;
        }
        pendingNotification = "";
        unlockRequested = false;


    }

    /**
     * Builds the bottom strip hint loop. The set slides the strip from 0 to -70 over 1500 ms while
     * the text slides from -10 to -55 (a 500 ms delay, then 800 ms). When the up slide ends, the
     * strip drops back over 500 ms. After the set, the 7-second hold runs and restarts it. The
     * text finishes sliding at 1300 ms, waits 1000 ms, then fades over 1000 ms.
     */
    private void createAnimators() {

        textFadeAnimator = ObjectAnimator.ofFloat(homeText, "alpha", new float[]{1.0f, 0.0f});
        textFadeAnimator.setDuration(1000);
        textFadeAnimator.addListener(new TextFadeListener());
        textSlideAnimator = ObjectAnimator.ofFloat(homeText, "translationY", new float[]{-10.0f, -55.0f});
        textSlideAnimator.setStartDelay(500);
        textSlideAnimator.setDuration(800);
        textSlideAnimator.addListener(new TextSlideListener());
        slideDownAnimator = ObjectAnimator.ofFloat(bottomTouchArea, "translationY", new float[]{-70.0f, 0.0f});
        slideDownAnimator.setDuration(500);
        holdAnimator = ObjectAnimator.ofFloat(bottomTouchArea, "alpha", new float[]{1.0f, 1.0f});
        holdAnimator.setDuration(7000);
        holdAnimator.addListener(new HoldListener());
        slideUpAnimator = ObjectAnimator.ofFloat(bottomTouchArea, "translationY", new float[]{0.0f, -70.0f});
        slideUpAnimator.setDuration(1500);
        slideUpAnimator.addListener(new SlideUpListener());
        animatorSet = new AnimatorSet();
        animatorSet.play(slideUpAnimator).with(textSlideAnimator);
        animatorSet.play(slideDownAnimator).after(slideUpAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorSetListener());

    }

    private void setupPasscodeTouch(View v) {
        v.setOnTouchListener(new PasscodeTouchListener(v));
    }

    private void setupStatusBarTouch(View v) {
        v.setOnTouchListener(new StatusBarTouchListener(v));
    }

    public View getView() {
        return rootView;
    }

    /**
     * Calling this a second time would make unregisterReceiver throw IllegalArgumentException,
     * because the receiver would already be unregistered.
     */
    @Override
    public void release() {
        context.unregisterReceiver(statusBarReceiver);
        controlCenter.release();
    }

    /**
     * Sets the default background from the asset wps/1.jpg; setWallpaper replaces it later. A
     * failed open is only printed.
     */
    public void loadWallpaper() {
        InputStream stream = null;
        try {
            stream = context.getAssets().open("wps/1.jpg");

        } catch (IOException e) {
            e.printStackTrace();
        }
        rootView.setBackground(Drawable.createFromStream(stream,null));
        WallpaperHelper.close(stream);

    }

    /**
     * Registers for power, battery and connectivity broadcasts. BATTERY_CHANGED is a sticky
     * broadcast, so the receiver gets the current level right after registering and the percentage
     * appears without waiting for a change.
     */
    private void registerStatusBarReceiver(View view) {
        statusBarReceiver = new StatusBarReceiver();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.intent.action.BATTERY_LOW");
        intentFilter.addAction("android.intent.action.BATTERY_OKAY");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        context.registerReceiver(statusBarReceiver, intentFilter);
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        preferences = context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        carrierProvider = new CarrierNameProvider();
        carrierText = view.findViewById(R.id.lockscreen_statusbar_textcarrier);
        updateCarrierName();
    }

    /**
     * Chooses the carrier label from the name saved under "carrier_name" (defaulting to the SIM
     * operator name) and the SIM name itself. An empty saved name with a SIM name shows the SIM
     * name, no SIM name shows the no_sim string, and otherwise the saved name is shown. For
     * example, with nothing saved and a SIM name present, the default makes the saved name equal
     * to the SIM name.
     */
    private void updateCarrierName() {
        String nameSIM = preferences.getString("carrier_name", carrierProvider.getCarrierName(context));
        if (nameSIM.equalsIgnoreCase("") && !carrierProvider.getCarrierName(context).equalsIgnoreCase("")) {
            carrierText.setText(carrierProvider.getCarrierName(context));
            return;
        }
        if (carrierProvider.getCarrierName(context).equalsIgnoreCase("")) {
            carrierText.setText(context.getResources().getString(R.string.no_sim));
        } else {
            carrierText.setText(nameSIM);
        }
    }

    /**
     * Animates scaleX and scaleY together over 200 ms. The start values are given explicitly, so a
     * press that begins mid-animation still starts from them.
     */
    public void animateScale(View view, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", new float[]{fromScaleX, toScaleX}), PropertyValuesHolder.ofFloat("scaleY", new float[]{fromScaleY, toScaleY})});
        scaleAnimator.setDuration(200);
        scaleAnimator.start();

    }
}
