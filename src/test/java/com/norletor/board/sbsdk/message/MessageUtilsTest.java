/*
 * Sends every kind of message through MessageUtils over a real loopback connection and decodes it
 * on the other end with the same message classes.
 */
package com.norletor.board.sbsdk.message;

import static org.junit.Assert.*;

import com.norletor.board.socketlib.ConnectedObjectBase;
import com.norletor.board.socketlib.message.VariableDataAsyncMessage;
import com.norletor.board.socketlib.message.VariableDataRequestMessage;
import com.norletor.board.socketlib.message.VariableDataResponseMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class MessageUtilsTest
{
    /**
     * Peer answers this code under ECHO_REQUEST + 1, the reply code the request tests wait for.
     */
    private static final int ECHO_REQUEST = 40;

    /**
     * One end of the connection: queues what it receives and answers ECHO_REQUEST with the list
     * it was sent, under the code that follows it.
     */
    static class Peer extends ConnectedObjectBase
    {
        /**
         * Each entry holds a message code and a stream over that message's own payload bytes, so
         * the stream can be read later from the test thread.
         */
        LinkedBlockingQueue<Object[]> m_received = new LinkedBlockingQueue<Object[]>();

        /**
         * connect starts the daemon reader thread, and that thread calls handleMessage for every
         * frame no blocking request claims.
         */
        Peer(Socket socket) throws IOException {
            connect(socket);
        }

        protected void handleMessage(int nMsgCode, DataInputStream dis) throws IOException {
            if (nMsgCode == ECHO_REQUEST) {
                VariableDataAsyncMessage request = new VariableDataAsyncMessage(nMsgCode, new ArrayList());
                request.deserialize(dis);
                // The reply carries the received list unchanged, so the requester gets back what
                // it sent.
                transmitMessage(new VariableDataAsyncMessage(ECHO_REQUEST + 1, request.getData().getData()));
            } else {
                m_received.add(new Object[] {nMsgCode, dis});
            }
        }

        /**
         * This waits up to five seconds for the next queued message and fails if none comes or if
         * its code differs from the expected one.
         */
        DataInputStream next(int nExpectedCode) throws InterruptedException {
            Object[] msg = m_received.poll(5, TimeUnit.SECONDS);
            assertNotNull("no message arrived", msg);
            assertEquals(nExpectedCode, msg[0]);
            return (DataInputStream)msg[1];
        }
    }

    private Peer m_sdk;
    private Peer m_service;

    @Before
    public void connect() throws IOException {
        // Port 0 picks a free port. The client connects through the backlog of 1 before accept
        // runs, and closing the server socket afterwards leaves both connected sockets open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            m_sdk = new Peer(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
            m_service = new Peer(server.accept());
        }
    }

    @Test
    public void oneWaySendsArriveWithTheirCodeAndValues() throws Exception {
        MessageUtils.doIntData(m_sdk, 30, -5);
        // 1L << 40 does not fit in an int, so this value checks that all eight bytes arrive.
        MessageUtils.doLongData(m_sdk, 31, 1L << 40);
        MessageUtils.do2IntData(m_sdk, 32, 3, 4);
        MessageUtils.doVariableIntData(m_sdk, 33, new int[] {1, 2, 3});
        // The list holds one item of each VariableData type. List equality compares item types
        // too, so a 7 read back as a Long would fail the check.
        ArrayList vInfo = new ArrayList(Arrays.asList(7, 123456789012L, true, "<a/>"));
        MessageUtils.doVariableData(m_sdk, 34, vInfo);

        IntMessage.IntAsyncMessage intMsg = new IntMessage.IntAsyncMessage(30, 0);
        // One connection and one reader thread keep the frames in the order they were sent, so the
        // test reads them in that same order.
        intMsg.deserialize(m_service.next(30));
        assertEquals(-5, intMsg.getValue());
        LongMessage.LongAsyncMessage longMsg = new LongMessage.LongAsyncMessage(31, 0);
        longMsg.deserialize(m_service.next(31));
        assertEquals(1L << 40, longMsg.getValue());
        TwoIntMessage.TwoIntAsyncMessage twoIntMsg = new TwoIntMessage.TwoIntAsyncMessage(32, 0, 0);
        twoIntMsg.deserialize(m_service.next(32));
        assertEquals(3, twoIntMsg.getParam0());
        assertEquals(4, twoIntMsg.getParam1());
        VariableIntMessage.VariableIntAsyncMessage varIntMsg = new VariableIntMessage.VariableIntAsyncMessage(33, null);
        varIntMsg.deserialize(m_service.next(33));
        assertArrayEquals(new int[] {1, 2, 3}, varIntMsg.getPayload());
        VariableDataAsyncMessage varMsg = new VariableDataAsyncMessage(34, new ArrayList());
        varMsg.deserialize(m_service.next(34));
        assertEquals(vInfo, varMsg.getData().getData());
    }

    @Test
    public void requestReturnsTheListThePeerAnswers() throws Exception {
        ArrayList vInfo = new ArrayList(Arrays.asList(2, "pen"));
        // While the request waits, the reply code is registered, so the reader hands the echo to
        // the request instead of to handleMessage.
        assertEquals(vInfo, MessageUtils.doVariableDataRequestResponse(m_sdk, ECHO_REQUEST, ECHO_REQUEST + 1, vInfo));
        // a message that nobody waits for still reaches handleMessage
        MessageUtils.doIntData(m_service, ECHO_REQUEST + 1, 9);
        // The wait removed its entry in its finally block, so the same code now reaches
        // handleMessage and is queued.
        m_sdk.next(ECHO_REQUEST + 1);
    }

    @Test
    public void requestWithoutReplyReturnsFalseAfterTheTimeout() throws Exception {
        VariableDataResponseMessage response = new VariableDataResponseMessage(51, 0);
        ArrayList before = response.getData().getData();
        long lStart = System.currentTimeMillis();
        // The service queues code 50 rather than answering it, so no reply with code 51 ever
        // comes.
        assertFalse(MessageUtils.doRequestResponse(m_sdk, new VariableDataRequestMessage(50, 51, new ArrayList()), response));
        // The test expects the request to wait at least nine seconds before giving up.
        assertTrue(System.currentTimeMillis() - lStart >= 9000);
        // deserialize would have swapped in a new list, so keeping the same empty list shows the
        // response was never filled.
        assertSame(before, response.getData().getData());
        assertTrue(before.isEmpty());
        // This confirms the request itself did reach the service.
        m_service.next(50);
    }
}
