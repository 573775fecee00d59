package com.braranex.lockscreenios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bleupersan.lockios.R;

/**
 * A small dialog shown over the notification access list, telling the user to switch this app on
 * there. Its button closes it.
 */
public class PopupNotificationPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_notification_permission);
        findViewById(R.id.popup_notification_permission_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
