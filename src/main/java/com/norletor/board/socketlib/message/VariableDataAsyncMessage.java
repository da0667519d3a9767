/*
 * A one-way message whose payload is a typed list (VariableData).
 */
package com.norletor.board.socketlib.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VariableDataAsyncMessage extends MessageBase
{
    /**
     * The VariableData holds the caller's list itself, not a copy.
     */
    private VariableData m_data;

    public VariableDataAsyncMessage(int nMsgCode, ArrayList vInfo) {
        super(nMsgCode);
        m_data = new VariableData(vInfo);
    }

    public VariableData getData() {
        return m_data;
    }

    public void serialize(DataOutputStream dos) throws IOException {
        m_data.serialize(dos);
    }

    /**
     * VariableData.deserialize replaces its list with a new one, so the ArrayList passed to the
     * constructor stays unchanged; read results through getData().getData().
     */
    public void deserialize(DataInputStream dis) throws IOException {
        m_data.deserialize(dis);
    }
}
