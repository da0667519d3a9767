/*
 * One TCP connection between the SDK and the board service. Every message travels in the same
 * frame: the payload length, the message code, then the payload, all written with a
 * DataOutputStream. A reader thread that connect starts hands a message to the blocking request
 * that waits for its code, and every other message to handleMessage, which the subclass implements.
 */
package com.norletor.board.socketlib;

import com.norletor.board.socketlib.message.BlockingRequestMessageBase;
import com.norletor.board.socketlib.message.MessageBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

public abstract class ConnectedObjectBase
{
    private Socket m_socket = null;
    private DataOutputStream m_out = null;

    // reply code -> reply bytes; a code mapped to null is still being waited for
    private HashMap<Integer, byte[]> m_replies = new HashMap<Integer, byte[]>();

    /**
     * Connects to the board service on this machine's loopback address at the given port and
     * starts reading from it.
     * @param nPort The port of the board service
     */
    protected void connect(int nPort) throws IOException {
        connect(new Socket(InetAddress.getLoopbackAddress(), nPort));
    }

    /**
     * Takes an open socket and starts the reader thread on it.
     * @param socket The connected socket
     */
    protected void connect(Socket socket) throws IOException {
        m_socket = socket;
        m_out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream dis = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread("SBSDK reader") {
            public void run() {
                readMessages(dis);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Called on the reader thread for every message that no blocking request waits for.
     * @param nMsgCode The message code
     * @param dis The message's payload
     */
    protected abstract void handleMessage(int nMsgCode, DataInputStream dis) throws IOException;

    /**
     * Sends a message without waiting for anything.
     * @param msg The message to send
     */
    public void transmitMessage(MessageBase msg) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        msg.serialize(new DataOutputStream(payload));
        synchronized (m_out) {
            m_out.writeInt(payload.size());
            m_out.writeInt(msg.getMsgCode());
            payload.writeTo(m_out);
            m_out.flush();
        }
    }

    /**
     * Sends a request and waits for the message whose code the request expects.
     * @param request The request to send
     * @param lTimeout The longest wait, in milliseconds
     * @return The reply's payload, or null if no reply came in time
     */
    public byte[] transmitBlockingMessage(BlockingRequestMessageBase request, long lTimeout) throws IOException {
        Integer replyCode = request.getReplyCode();
        synchronized (m_replies) {
            m_replies.put(replyCode, null);
        }
        try {
            transmitMessage(request);
            long lDeadline = System.currentTimeMillis() + lTimeout;
            synchronized (m_replies) {
                long lLeft = lTimeout;
                while (m_replies.get(replyCode) == null && lLeft > 0) {
                    m_replies.wait(lLeft);
                    lLeft = lDeadline - System.currentTimeMillis();
                }
                return m_replies.get(replyCode);
            }
        } catch (InterruptedException e) {
            return null;
        } finally {
            synchronized (m_replies) {
                m_replies.remove(replyCode);
            }
        }
    }

    /**
     * Reads frames until the connection ends, then closes the socket.
     */
    private void readMessages(DataInputStream dis) {
        try {
            while (true) {
                byte[] payload = new byte[dis.readInt()];
                int nMsgCode = dis.readInt();
                dis.readFully(payload);
                boolean bWaited = false;
                synchronized (m_replies) {
                    if (m_replies.containsKey(nMsgCode) && m_replies.get(nMsgCode) == null) {
                        m_replies.put(nMsgCode, payload);
                        m_replies.notifyAll();
                        bWaited = true;
                    }
                }
                if (!bWaited) {
                    handleMessage(nMsgCode, new DataInputStream(new ByteArrayInputStream(payload)));
                }
            }
        } catch (IOException e) {
            // the peer closed the connection
        }
        try {
            m_socket.close();
        } catch (IOException e) {
        }
    }
}
