/*
 * Serializable record of one notification's key, source package, title, content and time, set once
 * through the constructor and read through its fields.
 */
package com.braranex.lockscreenios;

import java.io.Serializable;

public class NotificationRecord implements Serializable {
    String key;
    Long time;
    String packageName;
    String title;
    String content;
    public NotificationRecord(String key, String packageName, String title, String content, Long time){
        this.key=key;
        this.packageName=packageName;
        this.title=title;
        this.content=content;
        this.time=time;
    }
}
