package com.belveza.yeeplane.utils;

/**
 * Receives the commands RecognizerUtil finds in speech. Directions: 0 left, 1 right, 2 forward, 3 back.
 */
public interface CommandListener {
    void flyTo(int direction, String text);

    void flyUp(String text);

    void flyDown(String text);

    void onMessage(String text);
}
