/*
 * Plain Activity that only calls the superclass onCreate; fragments it hosts get no page tracking
 * because it is not one of the base activities.
 */
package com.zaltatro.datacollect.bi.use;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
