// Stand-in for the socket library's heartbeat interface (not served by any registry):
// a heartbeat packet that can turn itself into the bytes to send.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable {
    byte[] parse();
}
