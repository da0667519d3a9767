/*
 * A typed list payload: the item count, then each item as a type tag and its value. It holds
 * Integer, Long, Boolean and String items.
 */
package com.norletor.board.socketlib.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VariableData
{
    private static final byte TYPE_INT = 'I';
    private static final byte TYPE_LONG = 'J';
    private static final byte TYPE_BOOLEAN = 'Z';
    private static final byte TYPE_STRING = 'S';

    private ArrayList m_data;

    public VariableData(ArrayList data) {
        m_data = data;
    }

    public ArrayList getData() {
        return m_data;
    }

    /**
     * Writes every item; an item of another type throws an IOException.
     */
    public void serialize(DataOutputStream dos) throws IOException {
        dos.writeInt(m_data.size());
        for (int nIndex = 0; nIndex < m_data.size(); nIndex++) {
            Object item = m_data.get(nIndex);
            if (item instanceof Integer) {
                dos.writeByte(TYPE_INT);
                dos.writeInt((Integer)item);
            } else if (item instanceof Long) {
                dos.writeByte(TYPE_LONG);
                dos.writeLong((Long)item);
            } else if (item instanceof Boolean) {
                dos.writeByte(TYPE_BOOLEAN);
                dos.writeBoolean((Boolean)item);
            } else if (item instanceof String) {
                dos.writeByte(TYPE_STRING);
                dos.writeUTF((String)item);
            } else {
                throw new IOException("Unsupported variable data item: " + item);
            }
        }
    }

    /**
     * Replaces the list with the items read from the stream.
     */
    public void deserialize(DataInputStream dis) throws IOException {
        int nSize = dis.readInt();
        m_data = new ArrayList(nSize);
        for (int nIndex = 0; nIndex < nSize; nIndex++) {
            byte nType = dis.readByte();
            switch (nType) {
            case TYPE_INT: m_data.add(dis.readInt()); break;
            case TYPE_LONG: m_data.add(dis.readLong()); break;
            case TYPE_BOOLEAN: m_data.add(dis.readBoolean()); break;
            case TYPE_STRING: m_data.add(dis.readUTF()); break;
            default: throw new IOException("Unknown variable data type " + nType);
            }
        }
    }
}
