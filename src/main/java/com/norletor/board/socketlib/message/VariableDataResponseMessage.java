/*
 * The reply to a VariableDataRequestMessage: it starts as an empty list and deserialize fills it.
 */
package com.norletor.board.socketlib.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VariableDataResponseMessage extends BlockingResponseMessageBase
{
    private VariableData m_data;

    /**
     * @param nReplyId The code of the reply
     * @param nInitialCapacity The initial capacity of the empty list
     */
    public VariableDataResponseMessage(int nReplyId, int nInitialCapacity) {
        super(nReplyId);
        m_data = new VariableData(new ArrayList(nInitialCapacity));
    }

    public VariableData getData() {
        return m_data;
    }

    public void serialize(DataOutputStream dos) throws IOException {
        m_data.serialize(dos);
    }

    public void deserialize(DataInputStream dis) throws IOException {
        m_data.deserialize(dis);
    }
}
