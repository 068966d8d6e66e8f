/*
 * Send-status listener for the TCP client that ignores cancelled sends.
 */
package com.dc.angry.gateway.bean;

import com.vilyever.socketclient.DcTcpClient;

public class TcpSendStatusAdapter implements DcTcpClient.SendStatusListener {
    @Override
    public void onSendCancel() {
    }
}
