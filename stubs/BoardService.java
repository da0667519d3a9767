/*
 * Stand-in for the board service, for development and tests: not the real service, which owns the
 * board. It listens on the loopback address at the port given on its command line, else at
 * SBSDK_BOARD_SERVICE_PORT, prints every message an SDK client sends, and sends the touches, tool
 * changes and focus typed on standard input. A client that attached with annotations on gets each
 * finished stroke as XML. It uses the SDK's own socket layer and message classes.
 *
 * Run: java -cp target/classes stubs/BoardService.java [port]
 */
import com.norletor.board.sbsdk.SBSDKInternalBase;
import com.norletor.board.sbsdk.message.IntMessage;
import com.norletor.board.sbsdk.message.TwoIntMessage;
import com.norletor.board.sbsdk.message.VariableIntMessage;
import com.norletor.board.socketlib.ConnectedObjectBase;
import com.norletor.board.socketlib.message.MessageBase;
import com.norletor.board.socketlib.message.VariableDataAsyncMessage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class BoardService
{
    private static final String USAGE = "usage: down|move|up <x> <y> <tool> <id> | tool <tool> <color> | focus";

    private static ArrayList<Client> m_clients = new ArrayList<Client>();
    // the open strokes by contact id, as the XML written so far
    private static HashMap<Integer, StringBuilder> m_strokes = new HashMap<Integer, StringBuilder>();
    // the last typed tool state as (tool, colour), or an empty list
    private static ArrayList m_toolState = new ArrayList();

    public static void main(String[] args) throws IOException {
        String strPort = args.length > 0 ? args[0] : System.getenv("SBSDK_BOARD_SERVICE_PORT");
        int nPort = strPort != null ? Integer.parseInt(strPort) : SBSDKInternalBase.DEFAULT_BOARD_SERVICE_PORT;
        final ServerSocket server = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        Client client = new Client();
                        synchronized (m_clients) {
                            m_clients.add(client);
                        }
                        client.connect(socket);
                        System.out.println("client connected");
                    }
                } catch (IOException e) {
                    System.out.println("accept failed: " + e);
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("board service listening on port " + nPort);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String strLine;
        while ((strLine = in.readLine()) != null) {
            try {
                runCommand(strLine.trim().split("\\s+"));
            } catch (NumberFormatException e) {
                System.out.println(USAGE);
            }
        }
    }

    private static void runCommand(String[] words) {
        String strCommand = words[0];
        if (words.length == 5 && (strCommand.equals("down") || strCommand.equals("move") || strCommand.equals("up"))) {
            int[] xy = new int[4];
            for (int nIndex = 0; nIndex < 4; nIndex++) {
                xy[nIndex] = Integer.parseInt(words[nIndex + 1]);
            }
            int nMsgCode = strCommand.equals("down") ? SBSDKInternalBase.XY_DOWN_MSG
                : strCommand.equals("move") ? SBSDKInternalBase.XY_MOVE_MSG : SBSDKInternalBase.XY_UP_MSG;
            sendToClients(new VariableIntMessage.VariableIntAsyncMessage(nMsgCode, xy), true, false);
            addToStroke(nMsgCode, xy);
        } else if (words.length == 3 && strCommand.equals("tool")) {
            ArrayList toolState = new ArrayList();
            toolState.add(Integer.valueOf(words[1]));
            toolState.add(Integer.valueOf(words[2]));
            m_toolState = toolState;
            sendToClients(new TwoIntMessage.TwoIntAsyncMessage(SBSDKInternalBase.TOOL_CHANGE_MSG,
                (Integer)toolState.get(0), (Integer)toolState.get(1)), false, false);
        } else if (words.length == 1 && strCommand.equals("focus")) {
            sendToClients(new VariableDataAsyncMessage(SBSDKInternalBase.FOCUS_MSG, new ArrayList()), true, false);
        } else {
            System.out.println(USAGE);
            return;
        }
        System.out.println("sent " + String.join(" ", words));
    }

    /**
     * Keeps the points of each contact's stroke; on up the stroke goes out as an annotation.
     */
    private static void addToStroke(int nMsgCode, int[] xy) {
        StringBuilder stroke = m_strokes.get(xy[3]);
        if (nMsgCode == SBSDKInternalBase.XY_DOWN_MSG) {
            stroke = new StringBuilder("<annotation><stroke tool=\"" + xy[2] + "\">");
            m_strokes.put(xy[3], stroke);
        }
        if (stroke == null) {
            return;
        }
        stroke.append("<point x=\"" + xy[0] + "\" y=\"" + xy[1] + "\"/>");
        if (nMsgCode == SBSDKInternalBase.XY_UP_MSG) {
            m_strokes.remove(xy[3]);
            ArrayList annotation = new ArrayList();
            annotation.add(stroke.append("</stroke></annotation>").toString());
            sendToClients(new VariableDataAsyncMessage(SBSDKInternalBase.ANNOTATION_MSG, annotation), true, true);
        }
    }

    private static void sendToClients(MessageBase msg, boolean bAttachedOnly, boolean bAnnotationsOnly) {
        Client[] clients;
        synchronized (m_clients) {
            clients = m_clients.toArray(new Client[0]);
        }
        for (int nIndex = 0; nIndex < clients.length; nIndex++) {
            Client client = clients[nIndex];
            if ((bAttachedOnly && !client.m_bAttached) || (bAnnotationsOnly && !client.m_bAnnotations)) {
                continue;
            }
            try {
                client.transmitMessage(msg);
            } catch (IOException e) {
                System.out.println("client disconnected");
                synchronized (m_clients) {
                    m_clients.remove(client);
                }
            }
        }
    }

    /**
     * One SDK connection.
     */
    private static class Client extends ConnectedObjectBase
    {
        volatile boolean m_bAttached = false;
        volatile boolean m_bAnnotations = false;

        protected void connect(Socket socket) throws IOException {
            super.connect(socket);
        }

        protected void handleMessage(int nMsgCode, DataInputStream dis) throws IOException {
            if (nMsgCode == SBSDKInternalBase.ATTACH_MSG) {
                VariableDataAsyncMessage msg = new VariableDataAsyncMessage(nMsgCode, new ArrayList());
                msg.deserialize(dis);
                ArrayList params = msg.getData().getData();
                m_bAnnotations = (Boolean)params.get(params.size() - 1);
                m_bAttached = true;
                if (params.size() == 6) {
                    // Mac: 1, then the window's y, x, width and height
                    System.out.println("received attach window x=" + params.get(2) + " y=" + params.get(1)
                        + " width=" + params.get(3) + " height=" + params.get(4) + " annotations=" + m_bAnnotations);
                } else {
                    System.out.println("received attach handle=" + params.get(0) + " annotations=" + m_bAnnotations);
                }
            } else if (nMsgCode == SBSDKInternalBase.WINDOW_FOCUS_MSG) {
                IntMessage.IntAsyncMessage msg = new IntMessage.IntAsyncMessage(nMsgCode, 0);
                msg.deserialize(dis);
                System.out.println("received window focus " + msg.getValue());
            } else if (nMsgCode == SBSDKInternalBase.WINDOW_MOVED_MSG) {
                VariableIntMessage.VariableIntAsyncMessage msg = new VariableIntMessage.VariableIntAsyncMessage(nMsgCode, null);
                msg.deserialize(dis);
                int[] rect = msg.getPayload();
                System.out.println("received window moved x=" + rect[0] + " y=" + rect[1] + " width=" + rect[2] + " height=" + rect[3]);
            } else if (nMsgCode == SBSDKInternalBase.TOOL_STATE_REQUEST_MSG) {
                System.out.println("received tool state request");
                transmitMessage(new VariableDataAsyncMessage(SBSDKInternalBase.TOOL_STATE_REPLY_MSG, m_toolState));
            } else {
                System.out.println("received message " + nMsgCode);
            }
        }
    }
}
