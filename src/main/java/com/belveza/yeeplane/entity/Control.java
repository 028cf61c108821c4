package com.belveza.yeeplane.entity;

/**
 * A trim range: its lowest, middle and highest value.
 */
public class Control {
    public int MIN;
    public int MID;
    public int MAX;

    public Control(int min, int mid, int max) {
        MIN = min;
        MID = mid;
        MAX = max;
    }
}
