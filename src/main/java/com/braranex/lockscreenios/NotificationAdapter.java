/*
 * Binds a flat list to a RecyclerView in which category headers and notification rows share one
 * list, each header owning the rows after it up to the next header. Notification rows are
 * horizontal scroll views whose content spans the visible width, so scrolling them sideways
 * reveals an action panel. A per-row listener snaps each drag fully open or shut, and an opened
 * row closes itself after eight seconds. Deletions go to NotificationLisenerIOSService as lists of
 * keys, and taps go to the HomeController with the notification key.
 */
package com.braranex.lockscreenios;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    String TAG = "LockHomeRecycleAdapter";
    private ArrayList<NotificationItem> items;
    private Context context;
    private HomeController listener;
    /**
     * Screen width minus the item margin on both sides, for example 1080 - 2 * 24 = 1032 px;
     * onCreateViewHolder sets it as each row's foreground width.
     */
    private int contentWidth;
    /**
     * Scroll offset at which a row counts as fully open: the action panel width plus one margin.
     * It is static, so all adapters share the value set by the most recently constructed one, and
     * the alpha, snap and scroll-back checks all compare against it.
     */
    static int scrollThreshold;
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView packageNameView;
        TextView elapsedTimeView;
        TextView titleView;
        TextView contentView;
        View actionView;
        View foregroundView;
        LockHomeHorizontalScrollView scrollView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            icon =  itemView.findViewById(R.id.lockscreen_itemIcon);
            packageNameView =  itemView.findViewById(R.id.lockscreen_itempackagename);
            elapsedTimeView =  itemView.findViewById(R.id.lockscreen_itemtimeeslap);
            titleView =  itemView.findViewById(R.id.lockscreen_itemtitle);
            contentView =  itemView.findViewById(R.id.lockscreen_itemcontent);
            actionView = itemView.findViewById(R.id.lockscreen_notification_action);
            foregroundView = itemView.findViewById(R.id.lockscreen_notification_forcegroundview);
            foregroundView.setClickable(true);
            // The root of the notification layout must be a LockHomeHorizontalScrollView, because
            // the whole item view is cast to it here.
            scrollView =  (LockHomeHorizontalScrollView) itemView;
        }
    }
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText;
        ImageButton categoryIcon;

        public CategoryViewHolder(View categoryView) {
            super(categoryView);
            categoryText=categoryView.findViewById(R.id.lockscreen_category_text);
            categoryIcon=categoryView.findViewById(R.id.lockscreen_category_icon);
        }
    }
    public NotificationAdapter(Context context, ArrayList<NotificationItem> items, HomeController listener){
        this.items=items;
        this.context=context;
        int padding=this.context.getResources().getDimensionPixelSize(R.dimen.lock_home_margin_recycleitems);
        contentWidth=Resources.getSystem().getDisplayMetrics().widthPixels-padding*2;
        scrollThreshold=this.context.getResources().getDimensionPixelSize(R.dimen.lock_home_notification_actionview_width)+padding;
        this.listener=listener;
    }
    public void setItems(ArrayList<NotificationItem>items){
        this.items=items;
        // Holds the caller's list itself, not a copy, and rebinds every row.
        this.notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG,"onCreateViewHolder");
        RecyclerView.ViewHolder viewHolder=null;
        // The view types come from getItemViewType: 0 builds a category header and 1 builds a
        // swipeable notification row.
        switch (viewType){
            case 0:
                View categoryView= LayoutInflater.from(parent.getContext()).inflate(R.layout.lockscreen_categoryitem,parent,false);
                viewHolder=new NotificationAdapter.CategoryViewHolder(categoryView);
                break;
            case 1: {
                View notifyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lockscreen_notiitem, parent, false);
                View forceground=notifyView.findViewById(R.id.lockscreen_notification_forcegroundview);
                // The foreground is sized before the holder is built, so the content fills one row
                // width and the action view can be reached only by scrolling.
                forceground.getLayoutParams().width=contentWidth;
                viewHolder = new NotificationAdapter.NotificationViewHolder(notifyView);
            }
                break;
        }
         return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Log.i(this.TAG,"onBindViewHolder");
        // Fetched once for both types. The snap timers below compare its key with the row's tag.
        NotificationItem item=items.get(position);
        switch (getItemViewType(position)){
            case 0:
                final NotificationAdapter.CategoryViewHolder categoryViewHolder=(NotificationAdapter.CategoryViewHolder)holder;
                categoryViewHolder.categoryText.setText(item.categoryTitle);
                categoryViewHolder.categoryIcon.setImageDrawable(item.icon);
                categoryViewHolder.categoryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the keys of the rows after this header, up to the next header
                        // or the end of the list. With [header A, n1, n2, header B, n3], tapping A
                        // sends n1 and n2. A header with no rows under it sends an empty list.
                        ArrayList<String>deleteKeys=new ArrayList<>();
                        for(int i=position+1;i<items.size();i++){
                            if(items.get(i).isCategory)
                                break;
                            deleteKeys.add(items.get(i).key);
                        }
                        // The removal itself is left to the service; this adapter's list changes
                        // only when setItems is called again.
                        Intent deleteIntent=new Intent(context, NotificationLisenerIOSService.class);
                        deleteIntent.putStringArrayListExtra("deletenotification",deleteKeys);
                        context.startService(deleteIntent);
                    }
                });
                break;
            case 1:
                final NotificationAdapter.NotificationViewHolder notificationViewHolder=(NotificationAdapter.NotificationViewHolder)holder;
                notificationViewHolder.icon.setImageDrawable(item.icon);
                notificationViewHolder.packageNameView.setText(item.packageName);
                notificationViewHolder.elapsedTimeView.setText(item.elapsedTime);
                notificationViewHolder.titleView.setText(item.title);
                notificationViewHolder.contentView.setText(item.content);
                // A row reused for another notification starts closed, and the snaps and the
                // delayed close of its earlier one stop once the tag holds another key.
                if(!item.key.equals(notificationViewHolder.itemView.getTag()))
                    notificationViewHolder.scrollView.scrollTo(0,0);
                // Tagging the row with its key lets the snap timers and the delayed close check
                // later that the row still shows this notification.
                notificationViewHolder.itemView.setTag(item.key);
                // Passes the key to the controller with true, then smooth-scrolls the row shut.
                // The returning flag is set from before the scroll until 400 ms later.
                notificationViewHolder.actionView.findViewById(R.id.lock_home_notification_viewaction).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        notificationViewHolder.scrollView.setAutoScrollReturning(true);
                        listener.onPasscodeEntered(items.get(position).key,true);
                        notificationViewHolder.scrollView.smoothScrollTo(0,0);
                        notificationViewHolder.scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notificationViewHolder.scrollView.setAutoScrollReturning(false);
                            }
                        },400);
                    }
                });
                // Deletes only this row's notification through the same service extra the header
                // uses, then closes the row the same way the view action does.
                notificationViewHolder.actionView.findViewById(R.id.lock_home_notification_deleteaction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notificationViewHolder.scrollView.setAutoScrollReturning(true);
                        Intent deleteIntent=new Intent(context,NotificationLisenerIOSService.class);
                        ArrayList<String> deleteKeys=new ArrayList<>();
                        deleteKeys.add(items.get(position).key);
                        deleteIntent.putStringArrayListExtra("deletenotification",deleteKeys);
                        context.startService(deleteIntent);
                        notificationViewHolder.scrollView.smoothScrollTo(0,0);
                        notificationViewHolder.scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notificationViewHolder.scrollView.setAutoScrollReturning(false);
                            }
                        },400);
                    }
                });
                // A tap on the content passes the key with false and leaves the row's scroll as it
                // is.
                notificationViewHolder.foregroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPasscodeEntered(items.get(position).key,false);
                    }
                });
                // A new listener is made for each bind, so its swipe state starts fresh for each
                // notification the row shows.
                notificationViewHolder.scrollView.setScrollViewListener(new LockHomeHorizontalScrollView.ScrollListener() {
                    // flung is set while a fling's snap is pending and makes any timer snap
                    // cancel. settling marks a snap in progress, so later scroll-end events don't
                    // start another one. scrollDelta holds the first movement of a drag, positive
                    // when opening.
                    boolean flung=false;
                    public boolean settling=false;
                    int scrollDelta=0;
                    @Override
                    public void onScrollChanged(LockHomeHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                        // Fades the action view in with the offset. With a threshold of 200, an x
                        // of 50 gives alpha 0.25 and an x of 200 gives 1.
                        float percent=1.0f*Math.abs(x)/scrollThreshold;
                        notificationViewHolder.actionView.setAlpha(percent);
                        // Only the first change of a drag records the direction, and only while
                        // the row is partly open and no snap runs. Later changes leave it alone
                        // until a scroll end or a snap resets it to 0.
                        if(x!=0&&x<scrollThreshold&&!settling&&!flung) {
                            if(scrollDelta==0) {
                                scrollDelta = x - oldx;
                                Log.i("myscrollview", "direct" + scrollDelta);
                            }
                            Log.i("myscrollview", "state chage" + x);
                        }else{
                            Log.i("myscrollview", "need return scroll state change");
                        }
                    }

                    @Override
                    public void onScrollEnd() {
                        Log.i("myscrollview", "scrollend ");
                        if(!settling) {
                            settling=true;
                            // Captured once, so every tick interpolates from this starting offset
                            // and not from the current one.
                            final int scrollX=notificationViewHolder.scrollView.getScrollX();
                            // A drag that began opening snaps open once it is past a third of the
                            // threshold. Any other drag, including one with no recorded direction,
                            // snaps shut unless it is past two thirds. With a threshold of 240, an
                            // opening drag ending at 80 opens and one ending at 79 closes, while a
                            // closing drag ending at 160 closes and one ending at 161 reopens.
                            if(scrollDelta>0){
                                if(scrollX>=scrollThreshold/3) {
                                    Log.i("myscrollview","scrollend 1");
                                    // Posted so the timer starts on the UI thread after this
                                    // callback returns.
                                    notificationViewHolder.scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Counts down 300 ms with 1 ms ticks. l is the time
                                            // left, so (300 - l) / 300 runs from near 0 to near 1
                                            // and moves the row linearly from scrollX to the
                                            // threshold.
                                            new CountDownTimer(300,1){
                                                @Override
                                                public void onTick(long l) {
                                                    // Stops if a fling has taken over or the row was
                                                    // rebound to another notification, so a row is never
                                                    // scrolled for an item it no longer shows.
                                                    if(flung||!item.key.equals(notificationViewHolder.itemView.getTag())){
                                                        cancel();
                                                    }else {
                                                        // For example, moving from 100 toward 240 with 150
                                                        // ms left gives 100 + 140 * 0.5 = 170.
                                                        notificationViewHolder.scrollView.scrollTo((int) (scrollX + (scrollThreshold - scrollX) * (300 - l) * 1.0f / 300), 0);
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // Ticks rarely land on the end value, so the row is
                                                    // set to exactly the threshold, which is the offset
                                                    // scheduleScrollBack checks for.
                                                    notificationViewHolder.scrollView.scrollTo(scrollThreshold, 0);
                                                    scheduleScrollBack(notificationViewHolder.scrollView,item.key);
                                                    scrollDelta=0;
                                                    settling=false;
                                                }
                                            }.start();
                                        }
                                    });
                                }else{
                                    Log.i("myscrollview","scrollend 2");
                                    notificationViewHolder.scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new CountDownTimer(300,1){
                                                boolean stopped=false;
                                                @Override
                                                public void onTick(long l) {
                                                    if(flung||!item.key.equals(notificationViewHolder.itemView.getTag())){
                                                        Log.i("myscrollview","scrollend 2 Fling");
                                                        cancel();
                                                        // stopped lets onFinish skip the final snap and the
                                                        // state reset once this timer has been cancelled.
                                                        stopped=true;
                                                        return;
                                                    }
                                                    Log.i("myscrollview","scrollend 2 scrollTO");
                                                    if(!stopped){
                                                        // The closing interpolation: from 90 with 100 ms
                                                        // left, 90 - 90 * 200 / 300 = 30.
                                                        notificationViewHolder.scrollView.scrollTo((int)(scrollX-scrollX * (300-l)*1.0f/300),0);
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    if(!stopped) {
                                                        notificationViewHolder.scrollView.scrollTo(0, 0);
                                                        // Only a completed snap clears the direction and
                                                        // settling. A snap cancelled by a fling leaves them
                                                        // to the fling's delayed reset.
                                                        scrollDelta = 0;
                                                        settling = false;
                                                    }
                                                }
                                            }.start();
                                        }
                                    });
                                }
                            }else{
                                if(notificationViewHolder.scrollView.getScrollX()<=scrollThreshold*2/3){
                                    Log.i("myscrollview","scrollend 3");
                                    notificationViewHolder.scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new CountDownTimer(300,1){
                                                boolean stopped=false;
                                                @Override
                                                public void onTick(long l) {
                                                    if(flung||!item.key.equals(notificationViewHolder.itemView.getTag())){
                                                        stopped=true;
                                                        cancel();
                                                    }else {
                                                        if (!stopped)
                                                            notificationViewHolder.scrollView.scrollTo((int) (scrollX - scrollX * (300 - l) * 1.0f / 300), 0);
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    if(!stopped) {
                                                        notificationViewHolder.scrollView.scrollTo(0, 0);
                                                        scrollDelta = 0;
                                                        settling = false;
                                                    }
                                                }
                                            }.start();
                                        }
                                    });
                                }else{
                                    Log.i("myscrollview","scrollend 4");
                                    notificationViewHolder.scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new CountDownTimer(300,1){
                                                boolean stopped=false;
                                                @Override
                                                public void onTick(long l) {
                                                    if(flung||!item.key.equals(notificationViewHolder.itemView.getTag())){
                                                        stopped=true;
                                                        cancel();
                                                    }else {
                                                        if (!stopped)
                                                            notificationViewHolder.scrollView.scrollTo((int) (scrollX + (scrollThreshold - scrollX) * (300 - l) * 1.0f / 300), 0);
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    if(!stopped) {
                                                        notificationViewHolder.scrollView.scrollTo(scrollThreshold, 0);
                                                        // Reopening after a closing drag also arms the
                                                        // eight-second close.
                                                        scheduleScrollBack(notificationViewHolder.scrollView,item.key);
                                                        scrollDelta = 0;
                                                        settling = false;
                                                    }
                                                }
                                            }.start();
                                        }
                                    });
                                }
                            }
                        }else{
                            // A scroll end while a snap runs only clears the direction, so the
                            // snap's own movement can't start a second snap.
                            scrollDelta=0;
                        }
                    }

                    @Override
                    public void onFling() {
                        Log.i("myscrollview", "Fling ");
                        notificationViewHolder.actionView.setAlpha(1.0f);
                        // Later flings are ignored until the delayed reset below clears flung.
                        if(!flung) {
                            settling=true;
                            // The fling follows the drag's first direction, not the fling's
                            // velocity. An opening drag flings fully open; anything else,
                            // including no recorded direction, flings shut.
                            if(scrollDelta>0) {
                                Log.i("myscrollview", "Fling 1");
                                notificationViewHolder.scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notificationViewHolder.scrollView.setAutoScrollReturning(true);
                                        notificationViewHolder.actionView.setAlpha(1.0f);
                                        notificationViewHolder.scrollView.smoothScrollTo(scrollThreshold, 0);
                                        // 300 ms after the smooth scroll starts, the fling state
                                        // is cleared and the eight-second close is armed. That
                                        // close acts only if the row is then exactly at the
                                        // threshold.
                                        notificationViewHolder.scrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flung=false;
                                                settling=false;
                                                notificationViewHolder.scrollView.setAutoScrollReturning(false);
                                                scheduleScrollBack(notificationViewHolder.scrollView,item.key);
                                            }
                                        }, 300);
                                    }
                                });
                            }else{
                                Log.i("myscrollview", "Fling 2");
                                notificationViewHolder.scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notificationViewHolder.scrollView.setAutoScrollReturning(true);
                                        notificationViewHolder.scrollView.smoothScrollTo(0, 0);
                                        notificationViewHolder.scrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flung=false;
                                                settling=false;
                                                notificationViewHolder.scrollView.setAutoScrollReturning(false);
                                            }
                                        }, 300);
                                    }
                                });
                            }
                            // These run before the posted scroll does, so any running snap timer
                            // cancels on its next tick.
                            scrollDelta=0;
                            flung=true;
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and notifications are told apart only by isCategory. The numbers match the cases
        // in onCreateViewHolder and onBindViewHolder.
        if(items.get(position).isCategory)
            return 0;
        else return 1;
    }

    // Slides a fully opened item back closed after a delay.
    private void scheduleScrollBack(final LockHomeHorizontalScrollView scrollView,final String key){
        // The check runs eight seconds after the row reached the open offset.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(scrollView==null)
                    return;
                // Any other position means the row has moved since, and another key means it now
                // shows another notification, so it is left where it is.
                if(scrollView.getScrollX()!=scrollThreshold||!key.equals(scrollView.getTag()))
                    return;
                scrollView.setAutoScrollReturning(true);
                scrollView.smoothScrollTo(0,0);
                // The returning flag stays set for 700 ms here, longer than the 400 ms used after
                // a button tap.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setAutoScrollReturning(false);
                    }
                },700);
            }
        },8000);
    }
}
