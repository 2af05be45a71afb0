/*
 * Hosts WBFirstFragment as the whole content view.
 */
package com.next.easynavigationdemo.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.next.easynavigationdemo.ui.weibo.WBFirstFragment;

/**
 * The native home: it shows WBFirstFragment.
 */
public class WeiboActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WBFirstFragment()).commit();
        }
    }
}
