/*
 * The common base of every message: a message code, and a payload that the message writes and
 * reads itself. ConnectedObjectBase puts the frame around the payload.
 */
package com.norletor.board.socketlib.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class MessageBase
{
    private int m_nMsgCode;

    public MessageBase(int nMsgCode) {
        m_nMsgCode = nMsgCode;
    }

    public int getMsgCode() {
        return m_nMsgCode;
    }

    /**
     * Writes the payload of the message.
     * @param dos The stream to write to
     */
    public abstract void serialize(DataOutputStream dos) throws IOException;

    /**
     * Reads the payload of the message, as serialize wrote it.
     * @param dis The stream to read from
     */
    public abstract void deserialize(DataInputStream dis) throws IOException;
}
