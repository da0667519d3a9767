/*
 * A request whose sender waits for a reply: it carries the code of the message it expects back.
 */
package com.norletor.board.socketlib.message;

public abstract class BlockingRequestMessageBase extends MessageBase
{
    private int m_nReplyCode;

    public BlockingRequestMessageBase(int nMsgCode, int nReplyCode) {
        super(nMsgCode);
        m_nReplyCode = nReplyCode;
    }

    public int getReplyCode() {
        return m_nReplyCode;
    }
}
