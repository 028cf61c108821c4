/*
 * Tests of MessageCenter, which connects over TCP to the host and port given by the drone.host and
 * drone.port system properties. host() reserves a free port and publishes it, with the loopback
 * address, before any test. Each test then accepts the client's connection on demand, writes
 * length-prefixed frames, and checks the Otto bus events, photos, recordings and reconnect
 * behaviour that follow. After each test the singleton client is stopped and the server closed, so
 * the next test can bind the same port.
 */
package com.belveza.yeeplane.activity.fpv.gosky.comm;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import com.belveza.yeeplane.FlightScreen;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.activity.fpv.gosky.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Drone messages; a local ServerSocket plays the module. */
public class MessageCenterTest extends FlightScreen {
    private static int port;
    private final List<TCPMessage> got = new ArrayList<>();
    private ServerSocket server;

    @BeforeClass
    public static void host() throws IOException {
        // Port 0 lets the system choose a free port. The socket is closed at once so that accept()
        // can bind the same port later.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("drone.host", "127.0.0.1");
        System.setProperty("drone.port", "" + port);
    }

    @After
    public void end() throws IOException {
        // The singleton outlives each test, so it is stopped before the server socket is closed.
        MessageCenter.getInstance().stop();
        if (server != null) {
            server.close();
        }
    }

    @Subscribe
    public void on(TCPMessage m) {
        got.add(m);
    }

    private Socket accept() throws IOException {
        if (server == null) {
            // The server is bound on first use at the reserved port. The 5 s timeouts on accept
            // and on reads make a missing client or frame fail the test instead of hanging it.
            server = new ServerSocket(port);
            server.setSoTimeout(5000);
        }
        Socket s = server.accept();
        s.setSoTimeout(5000);
        return s;
    }

    private static byte[] frame(int id, int... content) {
        // A big-endian length covering the id and the content comes first, then the id. For
        // example, frame(0x11, 1, 2) is 00 00 00 06 00 00 00 11 01 02.
        ByteBuffer b = ByteBuffer.allocate(8 + content.length).putInt(4 + content.length).putInt(id);
        for (int c : content) {
            b.put((byte) c);
        }
        return b.array();
    }

    private String photoSize() {
        // Clearing the toast first keeps an earlier success toast from satisfying the wait.
        ShadowToast.reset();
        String ok = activity.getString(R.string.control_panel_alert_save_photo_success);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(ok));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().substring(ok.length()), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void foregroundConnectsBackgroundStops() throws Exception {
        await(() -> ShadowLog.getLogsForTag("MessageCenter").size() > 1);
        InputStream in = accept().getInputStream();
        byte[] b = new byte[8];
        new DataInputStream(in).readFully(b);
        // The client's first eight bytes are a frame with length 4 and id 0.
        assertArrayEquals(new byte[] {0, 0, 0, 4, 0, 0, 0, 0}, b);
        controller.pause().stop();
        // After stop, the client's side closes, so the read loop reaches end of stream, and no new
        // connection arrives within 1.5 s.
        idleFor(701);
        while (in.read() >= 0) {
        }
        server.setSoTimeout(1500);
        assertThrows(SocketTimeoutException.class, server::accept);
    }

    @Test
    public void shutterAndRecord() throws Exception {
        // Id 0x41 takes a photo and id 0x40 toggles recording.
        OutputStream o = accept().getOutputStream();
        o.write(frame(0x41, 0));
        assertEquals("640x480", photoSize());
        o.write(frame(0x40, 0));
        await(() -> activity.recording);
        o.write(frame(0x40, 0));
        await(() -> !activity.recording);
        // After recreate, a posted 0x13 message is logged once, so only one activity instance
        // still receives bus events.
        controller.recreate();
        BusProvider.getBus().post(new TCPMessage((byte) 0x13, new byte[0]));
        assertEquals(1, ShadowLog.getLogsForTag("MainFPVActivity").stream().filter(l -> l.msg.contains("id=0x13")).count());
    }

    @Test
    public void captureSize() throws Exception {
        OutputStream o = accept().getOutputStream();
        // A size value of 20 followed by 7 gives 1920×1080 photos, and 0 gives 640×480 again.
        o.write(frame(0x60, 20));
        o.write(frame(0x60, 7));
        o.write(frame(0x41, 0));
        assertEquals("1920x1080", photoSize());
        o.write(frame(0x60, 0));
        o.write(frame(0x41, 0));
        assertEquals("640x480", photoSize());
    }

    @Test
    public void splitAndJoinedFrames() throws Exception {
        BusProvider.getBus().register(this);
        OutputStream o = accept().getOutputStream();
        byte[] a = frame(0x11, 1, 2);
        // The first frame arrives in two writes 100 ms apart, and the next two arrive in one
        // 17-byte write. The reader must join the first and separate the others, giving three
        // events in order.
        o.write(a, 0, 6);
        Thread.sleep(100);
        o.write(a, 6, 4);
        o.write(ByteBuffer.allocate(17).put(frame(0x12, 3)).put(frame(0x13)).array());
        await(() -> got.size() == 3);
        BusProvider.getBus().unregister(this);
        assertEquals("[TCPMessage{id=0x11, content=[1, 2]}, TCPMessage{id=0x12, content=[3]}, "
                + "TCPMessage{id=0x13, content=[]}]", got.toString());
    }

    @Test
    public void oneConnectionThatComesBack() throws Exception {
        Socket s = accept();
        // A second start while connected opens no new connection. Once the server side closes its
        // socket, the client connects again.
        MessageCenter.getInstance().start();
        server.setSoTimeout(500);
        assertThrows(SocketTimeoutException.class, server::accept);
        s.close();
        server.setSoTimeout(5000);
        accept();
    }
}
