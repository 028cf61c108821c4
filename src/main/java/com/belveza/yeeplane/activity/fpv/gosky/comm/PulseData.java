package com.belveza.yeeplane.activity.fpv.gosky.comm;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.nio.ByteBuffer;

public class PulseData implements IPulseSendable {
    @Override
    public byte[] parse() {
        // heartbeat packet: 4-byte header followed by a 4-byte type field
        ByteBuffer bb = ByteBuffer.allocate(8);
        // Header and type together fill all 8 allocated bytes, so array() returns exactly the
        // packet with no padding.
        byte[] header = {0x00, 0x00, 0x00, 0x04};
        bb.put(header);
        byte[] type = {0x00, 0x00, 0x00, 0x00};
        bb.put(type);
        return bb.array();
    }
}
