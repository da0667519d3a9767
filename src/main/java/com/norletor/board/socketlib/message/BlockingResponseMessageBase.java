/*
 * The reply to a blocking request; it is built empty and filled by deserialize.
 */
package com.norletor.board.socketlib.message;

public abstract class BlockingResponseMessageBase extends MessageBase
{
    public BlockingResponseMessageBase(int nMsgCode) {
        super(nMsgCode);
    }
}
