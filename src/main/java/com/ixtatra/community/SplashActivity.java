/*
 * Shows the privacy consent through UserPrivacyPolicyManager and, once it reports finish, opens
 * the home only when the activity came from a launcher start.
 */
package com.ixtatra.community;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.next.easynavigationdemo.ui.WeiboActivity;

/**
 * The launcher. It asks for the privacy consent, then opens the home. DemoApplication also shows it
 * over a running app after a long absence: then it only closes, back to where the user was.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UserPrivacyPolicyManager(this, new UserPrivacyPolicyManager.OnFinishListener() {
            @Override
            public void onFinish() {
                // A launcher start carries ACTION_MAIN; any other intent skips the home, and
                // finish then uncovers the screen that was beneath.
                if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                    startActivity(new Intent(SplashActivity.this, WeiboActivity.class));
                }
                finish();
            }
        }).tip();
    }
}
