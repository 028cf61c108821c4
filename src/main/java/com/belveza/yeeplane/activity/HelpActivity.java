/*
 * Shows the help screen; onCreate only inflates activity_help and holds no state.
 */
package com.belveza.yeeplane.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belveza.yeeplane.R;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
