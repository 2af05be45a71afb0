// Stand-in for the zxing scanner's CaptureActivity (not served by any registry here). The camera
// scanner is a device: this activity closes at once with no result.
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }
}
