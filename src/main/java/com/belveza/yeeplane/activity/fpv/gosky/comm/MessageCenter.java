/*
 * Runs one connection thread at a time for the single shared instance. start and stop are
 * synchronized, and the started thread's identity serves as a token: newSocket hands out sockets
 * only to the thread stored in mThread, so a stopped or replaced thread leaves its loop on its
 * next pass. Each connection gets its own heartbeat thread, which is interrupted when that
 * connection ends. Frames are read as a 4-byte length and then that many bytes.
 */
package com.belveza.yeeplane.activity.fpv.gosky.comm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belveza.yeeplane.activity.fpv.gosky.eventbus.BusProvider;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP link to the camera module's message port. While started it keeps (re)connecting every second,
 * sends PulseData's heartbeat every 3 s and posts each received frame to BusProvider's bus as a
 * TCPMessage on the main thread. The address is set by the system properties drone.host and drone.port.
 */
public class MessageCenter {
    private static final String TAG = "MessageCenter";
    /**
     * Serves both as the connect timeout and as the pause between attempts.
     */
    private static final int RETRY_INTERVAL = 1000;
    private static final int PULSE_INTERVAL = 3000;
    private static MessageCenter instance;

    private Thread mThread;
    private Socket mSocket;

    public static synchronized MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    private MessageCenter() {
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            // Interrupting ends the retry sleep, and close below makes a blocked connect or read
            // throw, so the thread ends without waiting for a frame.
            mThread.interrupt();
            mThread = null;
        }
        close();
    }

    /** Gives the calling thread a new socket, or null once it is no longer the started thread. */
    private synchronized Socket newSocket() {
        if (mThread != Thread.currentThread()) {
            return null;
        }
        mSocket = new Socket();
        return mSocket;
    }

    private synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }

    private void runConnection() {
        Socket socket;
        // Runs until newSocket returns null after stop or a restart, or until an interrupt ends
        // the sleep.
        while ((socket = newSocket()) != null) {
            Thread pulse = null;
            try {
                socket.connect(new InetSocketAddress(System.getProperty("drone.host", "192.168.1.1"),
                        Integer.getInteger("drone.port", 8888)), RETRY_INTERVAL);
                Log.d(TAG, "connected to " + socket.getRemoteSocketAddress());
                pulse = startPulse(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    // A negative length, or a frame shorter than 4 bytes at frame[3], throws and
                    // ends this connection like a dropped link. For example, length 6 with bytes 0
                    // 0 0 7 9 8 posts id 7 and content 9 8.
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    post(new TCPMessage(frame[3], Arrays.copyOfRange(frame, 4, frame.length)));
                }
            } catch (Exception e) {
                Log.d(TAG, "connection lost: " + e);
            }
            // Stops this connection's heartbeat, which would otherwise keep writing until a write
            // fails.
            if (pulse != null) {
                pulse.interrupt();
            }
            synchronized (this) {
                // Closes only this thread's own socket. After a quick stop and start, mSocket may
                // already belong to the new thread and must stay open.
                if (mSocket == socket) {
                    close();
                }
            }
            try {
                Thread.sleep(RETRY_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Thread startPulse(final OutputStream out) {
        Thread pulse = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ends when a write fails on a closed stream or the sleep is interrupted.
                    while (true) {
                        out.write(new PulseData().parse());
                        out.flush();
                        Thread.sleep(PULSE_INTERVAL);
                    }
                } catch (Exception ignored) {
                }
            }
        }, TAG + "-pulse");
        pulse.start();
        return pulse;
    }

    private void post(final TCPMessage message) {
        // Otto's bus is used from the main thread only, so each message is handed to the main
        // looper instead of being posted from the socket thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(message);
            }
        });
    }
}
