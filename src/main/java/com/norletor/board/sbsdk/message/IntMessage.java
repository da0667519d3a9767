/*
 * Messages whose payload is one int.
 */
package com.norletor.board.sbsdk.message;

import com.norletor.board.socketlib.message.MessageBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntMessage
{
    /**
     * The payload is the int alone, so the frame that ConnectedObjectBase writes around it carries
     * a length of 4.
     */
    public static class IntAsyncMessage extends MessageBase
    {
        private int m_nValue;

        /**
         * When a message is received, deserialize overwrites the value given here.
         */
        public IntAsyncMessage(int nMsgCode, int nValue) {
            super(nMsgCode);
            m_nValue = nValue;
        }

        public int getValue() {
            return m_nValue;
        }

        public void serialize(DataOutputStream dos) throws IOException {
            dos.writeInt(m_nValue);
        }

        /**
         * This must read exactly what serialize wrote; any other read shifts the fields that
         * follow it in the payload.
         */
        public void deserialize(DataInputStream dis) throws IOException {
            m_nValue = dis.readInt();
        }
    }
}
