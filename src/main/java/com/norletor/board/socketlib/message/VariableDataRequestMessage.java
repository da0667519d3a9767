/*
 * A blocking request whose payload is a typed list (VariableData).
 */
package com.norletor.board.socketlib.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The code to send is nRequestId, and the reply code that transmitBlockingMessage waits for is
 * nReplyId.
 */
public class VariableDataRequestMessage extends BlockingRequestMessageBase
{
    private VariableData m_data;

    public VariableDataRequestMessage(int nRequestId, int nReplyId, ArrayList vInfo) {
        super(nRequestId, nReplyId);
        m_data = new VariableData(vInfo);
    }

    /**
     * An item of an unsupported type throws here. Because transmitMessage serializes into a buffer
     * first, nothing reaches the socket when that happens.
     */
    public void serialize(DataOutputStream dos) throws IOException {
        m_data.serialize(dos);
    }

    public void deserialize(DataInputStream dis) throws IOException {
        m_data.deserialize(dis);
    }
}
