/*
 * Messages whose payload is two ints.
 */
package com.norletor.board.sbsdk.message;

import com.norletor.board.socketlib.message.MessageBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TwoIntMessage
{
    /**
     * The payload is param0 and then param1, 8 bytes in all.
     */
    public static class TwoIntAsyncMessage extends MessageBase
    {
        private int m_nParam0;
        private int m_nParam1;

        /**
         * For TOOL_CHANGE_MSG, handleMessage builds this with -1, -1 and then reads the tool into
         * param0 and the colour into param1.
         */
        public TwoIntAsyncMessage(int nMsgCode, int nParam0, int nParam1) {
            super(nMsgCode);
            m_nParam0 = nParam0;
            m_nParam1 = nParam1;
        }

        public int getParam0() {
            return m_nParam0;
        }

        public int getParam1() {
            return m_nParam1;
        }

        public void serialize(DataOutputStream dos) throws IOException {
            dos.writeInt(m_nParam0);
            dos.writeInt(m_nParam1);
        }

        /**
         * The fields are read in the same order serialize writes them; swapping the order would
         * exchange the two values.
         */
        public void deserialize(DataInputStream dis) throws IOException {
            m_nParam0 = dis.readInt();
            m_nParam1 = dis.readInt();
        }
    }
}
