package com.braranex.lockscreenios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bleupersan.lockios.R;

/**
 * Shows the app's privacy text in a scrolling view.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
