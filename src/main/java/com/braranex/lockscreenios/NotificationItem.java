/*
 * Holds one row of the notification list, either a notification or a category header. The first
 * constructor builds a notification row; the second sets isCategory from its argument and gives
 * only a header title.
 */
package com.braranex.lockscreenios;

import android.graphics.drawable.Drawable;

public class NotificationItem{
    boolean isCategory = false;
    Drawable icon;
    String packageName;
    String elapsedTime;
    String title;
    String content;
    String categoryTitle;
    /**
     * Header rows keep this empty key, because only the notification constructor sets one.
     */
    String key ="";
    public NotificationItem(String key,Drawable icon, String packageName, String elapsedTime, String title, String content){
        this.icon=icon;
        this.packageName=packageName;
        this.elapsedTime=elapsedTime;
        this.title=title;
        this.content=content;
        this.key=key;
    }

    public NotificationItem(boolean isCategory, String categoryTitle) {
        this.isCategory=isCategory;
        this.categoryTitle=categoryTitle;
    }
}
