package com.belveza.yeeplane.utils;

/**
 * Control link. Control data goes out in the video stream, so there is no link of its own to close.
 */
public class CMDSendUtil {
    public static void disconnect() {
    }
}
