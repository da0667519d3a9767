/*
 * The SDK's connection to the board service. The constructor finds the service's port through
 * RegistrationUtils and connects on the loopback address. Messages from the service (touches,
 * tool changes, focus and annotations) go to the event dispatcher that attach creates in the
 * subclass; before attach, only the tool state is kept. The message codes of the protocol are
 * named here.
 */
package com.norletor.board.sbsdk;

import com.norletor.board.sbsdk.message.MessageUtils;
import com.norletor.board.sbsdk.message.TwoIntMessage;
import com.norletor.board.sbsdk.message.VariableIntMessage;
import com.norletor.board.socketlib.ConnectedObjectBase;
import com.norletor.board.socketlib.message.VariableDataAsyncMessage;
import com.norletor.util.nativeintf.RegistrationUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

public abstract class SBSDKInternalBase extends ConnectedObjectBase
{
    // the port used when RegistrationUtils cannot tell (its native library is absent)
    public static final int DEFAULT_BOARD_SERVICE_PORT = 47811;

    // messages to the service; the attach message is sent by the subclass
    public static final int ATTACH_MSG = 14;
    public static final int WINDOW_FOCUS_MSG = 15;
    public static final int WINDOW_MOVED_MSG = 16;
    public static final int TOOL_STATE_REQUEST_MSG = 17;
    public static final int TOOL_STATE_REPLY_MSG = 18;
    // messages from the service
    public static final int TOOL_CHANGE_MSG = 19;
    public static final int XY_DOWN_MSG = 20;
    public static final int XY_MOVE_MSG = 21;
    public static final int XY_UP_MSG = 22;
    public static final int FOCUS_MSG = 23;
    public static final int ANNOTATION_MSG = 24;

    protected SBSDKEventDispatcherBase m_SBSDKEventDispatcher = null;
    protected boolean m_bSendXMLAnnotations = false;
    protected boolean m_bMac = (System.getProperty("os.name").compareTo("Mac OS X") == 0);

    // the last tool state the service sent (tool, colour), or null
    private int[] m_toolState = null;

    /**
     * Connects to the board service; throws if it is not running or refuses the connection.
     */
    public SBSDKInternalBase() throws IOException {
        int nPort = RegistrationUtils.getSMARTBoardPort();
        if (nPort == -1) {
            nPort = DEFAULT_BOARD_SERVICE_PORT;
        }
        if (nPort == 0) {
            throw new ConnectException("The board service is not running");
        }
        connect(nPort);
    }

    /**
     * Returns the event dispatcher, or null before attach.
     */
    public SBSDKEventDispatcherBase getEventDispatcher() {
        return m_SBSDKEventDispatcher;
    }

    /**
     * Fills the new dispatcher's tool cache, asking the service for the tool state when none
     * has come from it yet.
     */
    protected void checkForFirstUpdate() {
        if (m_toolState == null) {
            try {
                ArrayList reply = MessageUtils.doVariableDataRequestResponse(this, TOOL_STATE_REQUEST_MSG, TOOL_STATE_REPLY_MSG, new ArrayList());
                if (reply != null && reply.size() == 2) {
                    m_toolState = new int[] {((Integer)reply.get(0)).intValue(), ((Integer)reply.get(1)).intValue()};
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int[] toolState = m_toolState;
        if (toolState != null) {
            m_SBSDKEventDispatcher.updateToolCache(toolState[0], toolState[1]);
        }
    }

    /**
     * Tells the service whether the attached window has the focus (Mac).
     */
    protected void windowHasFocus(boolean bHasFocus) {
        try {
            MessageUtils.doIntData(this, WINDOW_FOCUS_MSG, bHasFocus ? 1 : 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the service where the attached window now is (Mac).
     */
    protected void windowMoved(int nX, int nY, int nWidth, int nHeight) {
        try {
            MessageUtils.doVariableIntData(this, WINDOW_MOVED_MSG, new int[] {nX, nY, nWidth, nHeight});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void handleMessage(int nMsgCode, DataInputStream dis) throws IOException {
        SBSDKEventDispatcherBase dispatcher = getEventDispatcher();
        if (nMsgCode == TOOL_CHANGE_MSG) {
            TwoIntMessage.TwoIntAsyncMessage toolMsg = new TwoIntMessage.TwoIntAsyncMessage(nMsgCode, -1, -1);
            toolMsg.deserialize(dis);
            m_toolState = new int[] {toolMsg.getParam0(), toolMsg.getParam1()};
            if (dispatcher != null) {
                dispatcher.updateToolCache(toolMsg.getParam0(), toolMsg.getParam1());
            }
        }
        else if (dispatcher == null) {
            // nothing else is delivered before attach
            return;
        }
        else if (nMsgCode == XY_DOWN_MSG || nMsgCode == XY_MOVE_MSG || nMsgCode == XY_UP_MSG) {
            VariableIntMessage.VariableIntAsyncMessage xyMsg = new VariableIntMessage.VariableIntAsyncMessage(nMsgCode, null);
            xyMsg.deserialize(dis);
            int[] xy = xyMsg.getPayload();
            if (nMsgCode == XY_DOWN_MSG) {
                dispatcher.fireOnXYDown(xy[0], xy[1], xy[2], xy[3]);
            } else if (nMsgCode == XY_MOVE_MSG) {
                dispatcher.fireOnXYMove(xy[0], xy[1], xy[2], xy[3]);
            } else {
                dispatcher.fireOnXYUp(xy[0], xy[1], xy[2], xy[3]);
            }
        }
        else if (nMsgCode == FOCUS_MSG) {
            dispatcher.fireOnFocus();
        }
        else if (nMsgCode == ANNOTATION_MSG && m_bSendXMLAnnotations) {
            VariableDataAsyncMessage annotationMsg = new VariableDataAsyncMessage(nMsgCode, new ArrayList());
            annotationMsg.deserialize(dis);
            dispatcher.fireOnXMLAnnotation((String)annotationMsg.getData().getData().get(0));
        }
    }
}
