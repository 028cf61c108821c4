package com.belveza.yeeplane.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;

/**
 * Sound, auto-save of the trims and right-hand mode, shown from SaveData and written back when
 * changed. The "FH" extra from Home is not used: the screen is the same for both modules.
 */
public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch switchRing;
    private Switch switchAutoSave;
    private Switch switchRightHand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        switchRing = (Switch) findViewById(R.id.farui_switch_ring);
        switchAutoSave = (Switch) findViewById(R.id.farui_switch_auto_save);
        switchRightHand = (Switch) findViewById(R.id.farui_switch_right_hand);
        switchRing.setChecked(SaveData.getRing());
        switchAutoSave.setChecked(SaveData.getAutoSave());
        switchRightHand.setChecked(SaveData.getRightHand());
        switchRing.setOnCheckedChangeListener(this);
        switchAutoSave.setOnCheckedChangeListener(this);
        switchRightHand.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switchRing) {
            SaveData.setRing(isChecked);
        } else if (buttonView == switchAutoSave) {
            SaveData.setAutoSave(isChecked);
        } else {
            SaveData.setRightHand(isChecked);
        }
    }
}
