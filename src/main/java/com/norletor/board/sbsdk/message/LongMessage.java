/*
 * Messages whose payload is one long.
 */
package com.norletor.board.sbsdk.message;

import com.norletor.board.socketlib.message.MessageBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LongMessage
{
    /**
     * The payload is the long alone, written high byte first, so the frame length is 8.
     */
    public static class LongAsyncMessage extends MessageBase
    {
        private long m_lValue;

        /**
         * When a message is received, deserialize overwrites the value given here.
         */
        public LongAsyncMessage(int nMsgCode, long lValue) {
            super(nMsgCode);
            m_lValue = lValue;
        }

        public long getValue() {
            return m_lValue;
        }

        public void serialize(DataOutputStream dos) throws IOException {
            dos.writeLong(m_lValue);
        }

        /**
         * readLong takes exactly the eight bytes that writeLong produced.
         */
        public void deserialize(DataInputStream dis) throws IOException {
            m_lValue = dis.readLong();
        }
    }
}
