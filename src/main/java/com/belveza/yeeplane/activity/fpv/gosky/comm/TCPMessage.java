package com.belveza.yeeplane.activity.fpv.gosky.comm;

import java.util.Arrays;

/**
 * One frame received from the drone's message port: the id (last byte of the type field) and the content.
 */
public class TCPMessage {
    private final byte messageId;
    private final byte[] content;

    public TCPMessage(byte messageId, byte[] content) {
        this.messageId = messageId;
        this.content = content;
    }

    public byte getMessageId() {
        return messageId;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "TCPMessage{id=0x" + Integer.toHexString(messageId & 0xFF) + ", content=" + Arrays.toString(content) + "}";
    }
}
