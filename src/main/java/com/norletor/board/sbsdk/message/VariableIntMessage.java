/*
 * Messages whose payload is an array of ints of any length: the count, then each int.
 */
package com.norletor.board.sbsdk.message;

import com.norletor.board.socketlib.message.MessageBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VariableIntMessage
{
    /**
     * The payload is the count followed by each int, so n ints take 4 + 4n bytes; for example, {1,
     * 2, 3} takes 16.
     */
    public static class VariableIntAsyncMessage extends MessageBase
    {
        private int[] m_payload;

        /**
         * Receivers pass null here and let deserialize set the array. serialize needs a non-null
         * payload because it writes the array's length.
         */
        public VariableIntAsyncMessage(int nMsgCode, int[] payload) {
            super(nMsgCode);
            m_payload = payload;
        }

        public int[] getPayload() {
            return m_payload;
        }

        public void serialize(DataOutputStream dos) throws IOException {
            dos.writeInt(m_payload.length);
            for (int nIndex = 0; nIndex < m_payload.length; nIndex++) {
                dos.writeInt(m_payload[nIndex]);
            }
        }

        public void deserialize(DataInputStream dis) throws IOException {
            // The array length comes from the count on the stream, so the reads that follow stop
            // exactly where the sender's ints end.
            m_payload = new int[dis.readInt()];
            for (int nIndex = 0; nIndex < m_payload.length; nIndex++) {
                m_payload[nIndex] = dis.readInt();
            }
        }
    }
}
