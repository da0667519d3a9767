/*
 * Example: a Shell with one Canvas that the SDK attaches to, and a listener that prints every
 * callback. It runs until the window is closed. See the README for how to start it.
 */
import com.norletor.board.sbsdk.SBSDKListener;
import com.norletor.board.sbsdk.swt.SWTSBSDK;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTSBSDKExample
{
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("SWTSBSDK example");
        shell.setBounds(100, 100, 400, 300);
        Canvas canvas = new Canvas(shell, SWT.BORDER);
        canvas.setBounds(0, 0, 300, 200);
        shell.open();

        SWTSBSDK sdk;
        try {
            sdk = new SWTSBSDK();
        } catch (RuntimeException e) {
            // Creating the SDK connects to the board service; if that fails, the message is
            // printed and the display released before returning, so no event loop starts.
            System.out.println(e.getMessage());
            display.dispose();
            return;
        }
        // Attach creates the event dispatcher; until it exists, the connection keeps only tool
        // changes and drops touch, focus and annotation messages.
        sdk.attach(canvas, true);
        // Moves and the up of a contact go to the handler stored at its down, not to the control
        // under the point.
        sdk.registerControl(canvas, new SBSDKListener() {
            public void onXYDown(int nX, int nY, int nTool, int nID) { System.out.println("down " + nX + "," + nY + " tool " + nTool + " id " + nID); }
            public void onXYMove(int nX, int nY, int nTool, int nID) { System.out.println("move " + nX + "," + nY + " tool " + nTool + " id " + nID); }
            public void onXYUp(int nX, int nY, int nTool, int nID) { System.out.println("up " + nX + "," + nY + " tool " + nTool + " id " + nID); }
            // toHexString drops leading zeros, so a colour of 0x0000FF prints as ff.
            public void onToolChange(int nTool, int nColor) { System.out.println("tool " + nTool + " color " + Integer.toHexString(nColor)); }
            public void onFocus() { System.out.println("focus"); }
            public void onXMLAnnotation(String strXML) { System.out.println("annotation " + strXML); }
        });
        // toDisplay(0, 0) gives the canvas's top-left corner in screen coordinates.
        System.out.println("canvas on screen at " + canvas.toDisplay(0, 0) + ", size " + canvas.getSize());

        while (!shell.isDisposed()) {
            // readAndDispatch returns false when no event is queued, and sleep then waits for the
            // next one instead of spinning.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
