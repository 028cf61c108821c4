package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (sound, auto-save of the trims, right-hand mode) and the saved trim positions,
 * kept in one SharedPreferences file that init opens.
 */
public class SaveData {
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getRing() {
        return sp.getBoolean("ring", true);
    }

    public static void setRing(boolean ring) {
        sp.edit().putBoolean("ring", ring).apply();
    }

    public static boolean getAutoSave() {
        return sp.getBoolean("autoSave", true);
    }

    public static void setAutoSave(boolean autoSave) {
        sp.edit().putBoolean("autoSave", autoSave).apply();
    }

    public static boolean getRightHand() {
        return sp.getBoolean("rightHand", false);
    }

    public static void setRightHand(boolean rightHand) {
        sp.edit().putBoolean("rightHand", rightHand).apply();
    }

    /** Trim progress counts from MIN, so the default is the middle of the range. */
    public static int getCsbhLR() {
        return sp.getInt("csbhLR", ControlUtil.FINE_TUNING_LEFT_RIGHT.MID - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
    }

    public static void setCsbhLR(int progress) {
        sp.edit().putInt("csbhLR", progress).apply();
    }

    public static int getCsbhUD() {
        return sp.getInt("csbhUD", ControlUtil.FINE_TUNING_BEFORE_AFTER.MID - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
    }

    public static void setCsbhUD(int progress) {
        sp.edit().putInt("csbhUD", progress).apply();
    }

    public static int getCsbhSP() {
        return sp.getInt("csbhSP", ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MID - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
    }

    public static void setCsbhSP(int progress) {
        sp.edit().putInt("csbhSP", progress).apply();
    }
}
