/*
 * SWTSBSDK as an application uses it, under a real display, against the board service stand-in
 * (stubs/BoardService.java) run as its own process on the port that RegistrationUtils reports.
 */
package com.norletor.board.sbsdk.swt;

import static org.junit.Assert.*;

import com.norletor.board.sbsdk.SBSDKInternalBase;
import com.norletor.board.sbsdk.SBSDKListener;
import com.norletor.board.socketlib.ConnectedObjectBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The display, the service process and its pipes are static and shared by every test, while the
 * shell and canvas are rebuilt for each test; a test that stops the service leaves m_service null,
 * so the next test's setup starts a new one.
 */
public class SWTSBSDKTest
{
    private static Display m_display;
    private static Process m_service;
    /**
     * Created with autoflush on, so each println reaches the service's standard input at once.
     */
    private static PrintStream m_serviceIn;
    /**
     * Filled by the reader thread; expectService takes lines off it and drops every line that does
     * not match, so a line can be awaited only once.
     */
    private static LinkedBlockingQueue<String> m_serviceOut = new LinkedBlockingQueue<String>();

    private Shell m_shell;
    /**
     * Placed at (20, 30) in the shell, 120 by 80; the tests give touch points in this canvas's
     * coordinates and convert them with toDisplay.
     */
    private Canvas m_canvas;

    /** Records every callback as one line. */
    static class RecordingListener implements SBSDKListener
    {
        List<String> m_events = new ArrayList<String>();

        synchronized void add(String strEvent) { m_events.add(strEvent); }
        synchronized boolean has(String strEvent) { return m_events.contains(strEvent); }
        synchronized String all() { return m_events.toString(); }

        /**
         * The recorded text, such as "down 10 12 1 7", is what waitFor and has compare against, so
         * the format must stay the same as in the tests' expected strings.
         */
        public void onXYDown(int nX, int nY, int nTool, int nID) { add("down " + nX + " " + nY + " " + nTool + " " + nID); }
        public void onXYMove(int nX, int nY, int nTool, int nID) { add("move " + nX + " " + nY + " " + nTool + " " + nID); }
        public void onXYUp(int nX, int nY, int nTool, int nID) { add("up " + nX + " " + nY + " " + nTool + " " + nID); }
        public void onToolChange(int nTool, int nColor) { add("tool " + nTool + " " + nColor); }
        public void onFocus() { add("focus"); }
        /**
         * The XML is stored with no prefix, so a test matches the whole annotation string.
         */
        public void onXMLAnnotation(String strXML) { add(strXML); }
    }

    @BeforeClass
    public static void createDisplay() {
        // The display belongs to the thread that creates it, the JUnit thread, so pump and every
        // widget call must run on that thread.
        m_display = new Display();
    }

    @AfterClass
    public static void disposeDisplay() throws Exception {
        stopService();
        m_display.dispose();
    }

    @Before
    public void startServiceAndShell() throws Exception {
        if (m_service == null) {
            // Starts the stub with the running JVM's own java launcher, in single-file source
            // mode, with the SDK classes from target/classes; both paths are relative, so the
            // tests must run from the project root.
            ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", "target/classes", "stubs/BoardService.java");
            // Error output joins standard output, so stack traces also reach m_serviceOut and only
            // one pipe needs draining.
            builder.redirectErrorStream(true);
            m_service = builder.start();
            m_serviceIn = new PrintStream(m_service.getOutputStream(), true);
            final BufferedReader out = new BufferedReader(new InputStreamReader(m_service.getInputStream()));
            // A separate reader keeps the service from blocking on a full pipe and lets
            // expectService wait with a timeout; it ends quietly when the stream closes after
            // destroy.
            Thread reader = new Thread() {
                public void run() {
                    try {
                        String strLine;
                        while ((strLine = out.readLine()) != null) {
                            m_serviceOut.add(strLine);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // As a daemon it does not keep the JVM alive after the tests.
            reader.setDaemon(true);
            reader.start();
            // The SDK constructor connects at once, so setup must not return before the service is
            // listening; this gives it up to 30 s.
            expectService("board service listening", 30000);
        }
        m_shell = new Shell(m_display);
        m_shell.setBounds(100, 100, 300, 200);
        m_canvas = new Canvas(m_shell, SWT.NONE);
        m_canvas.setBounds(20, 30, 120, 80);
        m_shell.open();
        // Dispatches the open events for 200 ms so the shell is shown and placed before toDisplay
        // and attach use its position.
        pump(200);
    }

    private static void stopService() throws Exception {
        if (m_service != null) {
            m_service.destroy();
            // Waits up to 10 s for the process to exit before clearing the field, so the next
            // setup can open the same port again.
            m_service.waitFor(10, TimeUnit.SECONDS);
            m_service = null;
        }
    }

    /** Waits, bounded, for a line of the service that contains the text. */
    private static String expectService(String strText, long lTimeout) throws InterruptedException {
        long lDeadline = System.currentTimeMillis() + lTimeout;
        String strLine;
        // Each poll waits only for the time left; Math.max keeps the wait at least 1 ms once the
        // deadline has passed, and the loop ends when poll returns null. For example, with a 5000
        // ms timeout and 4990 ms gone, poll waits 10 ms.
        while ((strLine = m_serviceOut.poll(Math.max(1, lDeadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (strLine.contains(strText)) {
                return strLine;
            }
        }
        fail("the service never printed: " + strText);
        // fail always throws, so this return only satisfies the compiler.
        return null;
    }

    private void pump(long lMillis) {
        long lDeadline = System.currentTimeMillis() + lMillis;
        while (System.currentTimeMillis() < lDeadline) {
            // readAndDispatch returns false when no event is queued; the 10 ms sleep then keeps
            // the loop from spinning.
            if (!m_display.readAndDispatch()) {
                try { Thread.sleep(10); } catch (InterruptedException e) { }
            }
        }
    }

    /** Pumps the UI thread, bounded, until the listener got the event. */
    private void waitFor(RecordingListener listener, String strEvent) {
        long lDeadline = System.currentTimeMillis() + 5000;
        while (!listener.has(strEvent) && System.currentTimeMillis() < lDeadline) {
            // Pumps in 20 ms slices for up to 5 s, so work posted to the display runs while the
            // test waits; on timeout the assertion below lists every recorded event.
            pump(20);
        }
        assertTrue("expected " + strEvent + " in " + listener.all(), listener.has(strEvent));
    }

    /** Types a command whose target is a control point, given in the canvas's coordinates. */
    private void touch(String strCommand, int nX, int nY, int nID) throws InterruptedException {
        Point screenPt = m_canvas.toDisplay(nX, nY);
        // The tool is always sent as 1, and the point in screen coordinates, as a board reports
        // it.
        m_serviceIn.println(strCommand + " " + screenPt.x + " " + screenPt.y + " 1 " + nID);
        // Waits for the service's echo, so the message has been sent before the test goes on.
        expectService("sent " + strCommand, 5000);
    }

    private SWTSBSDK attachedSDK(boolean bSendXMLAnnotations) throws InterruptedException {
        SWTSBSDK sdk = new SWTSBSDK();
        // The service must have registered the client before attach, or its attach message would
        // arrive at no known client.
        expectService("client connected", 5000);
        assertTrue(sdk.attach(m_canvas, bSendXMLAnnotations));
        // The service forwards touches and focus only to clients it has seen attach, so this wait
        // comes before any touch.
        expectService("received attach", 5000);
        return sdk;
    }

    @Test
    public void constructorWithoutServiceThrowsUnableToConnect() throws Exception {
        // Stops the shared service; the next test's setup starts it again.
        stopService();
        try {
            new SWTSBSDK();
            fail("connected with no service");
        } catch (RuntimeException e) {
            assertEquals("Unable to connect to the SMART Board service", e.getMessage());
        }
    }

    @Test
    public void attachSendsTheHandleOnceAndAFailedSendLeavesTheInstanceFree() throws Exception {
        SWTSBSDK sdk = new SWTSBSDK();
        assertTrue(sdk.attach(m_canvas, false));
        expectService("received attach handle=" + m_canvas.handle + " annotations=false", 5000);
        // A second attach on the same instance returns false.
        assertFalse(sdk.attach(m_canvas, false));

        SWTSBSDK failing = new SWTSBSDK();
        // Closes the internal object's private socket through reflection, so the attach message
        // cannot be sent; the attach must then fail and leave no event dispatcher.
        Field socket = ConnectedObjectBase.class.getDeclaredField("m_socket");
        socket.setAccessible(true);
        ((Socket)socket.get(failing.getInternalSDKObject())).close();
        assertFalse(failing.attach(m_canvas, false));
        assertNull(failing.getInternalSDKObject().getEventDispatcher());
    }

    @Test
    public void registerTakesOnlyTheAttachedControlAndTheFirstListenerGetsTheToolState() throws Exception {
        // The tool state is typed before the SDK connects, so the service's reply to a tool state
        // request carries tool 2 and colour 16711680.
        m_serviceIn.println("tool 2 16711680");
        expectService("sent tool", 5000);
        SWTSBSDK sdk = attachedSDK(false);
        try {
            // The shell was not passed to attach, so registering it must throw.
            sdk.registerControl(m_shell, new RecordingListener());
            fail("registered a control that is not attached");
        } catch (RuntimeException e) {
        }
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        sdk.registerControl(m_canvas, first);
        sdk.registerControl(m_canvas, second);
        // Only the first listener registered for the control is given the tool state; the second
        // gets nothing.
        assertEquals("[tool 2 16711680]", first.all());
        assertEquals("[]", second.all());
    }

    @Test
    public void touchesReachTheListenerInControlCoordinatesUntilUnregistered() throws Exception {
        Label child = new Label(m_canvas, SWT.NONE);
        // The label covers (80, 50) to (110, 70) in the canvas, so the touch at (85, 55) lands on
        // it.
        child.setBounds(80, 50, 30, 20);
        SWTSBSDK sdk = attachedSDK(false);
        RecordingListener listener = new RecordingListener();
        sdk.registerControl(m_canvas, listener);

        // Contact 7 starts inside the canvas; its move and up at x 200 and 210 lie outside the
        // 120-wide canvas and still arrive in canvas coordinates.
        touch("down", 10, 12, 7);
        touch("move", 200, 15, 7);
        touch("up", 210, 16, 7);
        waitFor(listener, "down 10 12 1 7");
        waitFor(listener, "move 200 15 1 7");
        waitFor(listener, "up 210 16 1 7");

        // outside the control, and on a visible child: nobody; and no annotation was asked for
        touch("down", -5, 5, 8);
        touch("up", -5, 5, 8);
        touch("down", 85, 55, 9);
        touch("up", 85, 55, 9);
        m_serviceIn.println("focus");
        waitFor(listener, "focus");
        // The four events are down, move and up of contact 7, then focus; no annotation arrives,
        // since the attach asked for none.
        assertEquals(4, listener.m_events.size());

        // unregister removes every registration of the control
        sdk.registerControl(m_canvas, listener);
        sdk.unregisterControl(m_canvas);
        RecordingListener later = new RecordingListener();
        sdk.registerControl(m_canvas, later);
        touch("down", 1, 2, 10);
        waitFor(later, "down 1 2 1 10");
        assertFalse(listener.has("down 1 2 1 10"));
    }

    @Test
    public void toolChangesFocusAndAnnotationsReachTheListener() throws Exception {
        // With annotations on, the service sends each finished stroke as XML when the contact goes
        // up.
        SWTSBSDK sdk = attachedSDK(true);
        RecordingListener listener = new RecordingListener();
        sdk.registerControl(m_canvas, listener);
        m_serviceIn.println("tool 3 255");
        waitFor(listener, "tool 3 255");
        m_serviceIn.println("focus");
        waitFor(listener, "focus");
        touch("down", 5, 6, 11);
        touch("up", 7, 8, 11);
        // The annotation carries the screen points that the service got, not canvas coordinates,
        // so the expected XML is built from toDisplay.
        Point down = m_canvas.toDisplay(5, 6);
        Point up = m_canvas.toDisplay(7, 8);
        waitFor(listener, "<annotation><stroke tool=\"1\"><point x=\"" + down.x + "\" y=\"" + down.y
            + "\"/><point x=\"" + up.x + "\" y=\"" + up.y + "\"/></stroke></annotation>");
    }

    @Test
    public void macAttachSendsTheWindowAndReportsFocusAndMoves() throws Exception {
        SWTSBSDK sdk = new SWTSBSDK();
        // Sets the internal object's private m_bMac flag through reflection, so the Mac attach
        // path runs on any platform.
        Field mac = SBSDKInternalBase.class.getDeclaredField("m_bMac");
        mac.setAccessible(true);
        mac.setBoolean(sdk.getInternalSDKObject(), true);
        assertTrue(sdk.attach(m_canvas, true));
        // the focus report goes out before the attach message
        expectService("received window focus 1", 5000);
        org.eclipse.swt.graphics.Rectangle bounds = m_shell.getBounds();
        // The expected y is the shell's y less its height: for bounds (100, 100, 300, 200) the
        // line reads "x=100 y=-100 width=300 height=200". The bounds are read back rather than
        // taken from setBounds, because the window system may place the shell elsewhere.
        expectService("received attach window x=" + bounds.x + " y=" + (bounds.y - bounds.height)
            + " width=" + bounds.width + " height=" + bounds.height + " annotations=true", 5000);
        // Fires FocusOut on the canvas directly, with no real change of focus; a window focus
        // report of 0 must follow.
        m_canvas.notifyListeners(SWT.FocusOut, new Event());
        expectService("received window focus 0", 5000);
        m_shell.setBounds(150, 120, 320, 210);
        // Pumps so that the move and resize events are dispatched; the expected width and height
        // are the ones just set, and x and y are read back from the shell.
        pump(300);
        bounds = m_shell.getBounds();
        expectService("received window moved x=" + bounds.x + " y=" + (bounds.y - bounds.height)
            + " width=320 height=210", 5000);
    }
}
