/*
 * Connects the SDK base to one SWT control. attach creates the event dispatcher and sends the
 * attach message, code 14, carrying the control's native handle, or on Mac the top-level window
 * rectangle. On Mac it also adds listeners that report focus changes and window moves or resizes
 * through windowHasFocus and windowMoved. A non-null dispatcher marks the instance as attached,
 * and a failed send clears it, and removes those listeners, so attach can be called again.
 * registerControl and unregisterControl forward to the dispatcher that attach created.
 */
package com.norletor.board.sbsdk.swt;

import com.norletor.board.sbsdk.SBSDKInternalBase;
import com.norletor.board.sbsdk.SBSDKListener;
import com.norletor.board.sbsdk.message.MessageUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class SWTSBSDKInternal extends SBSDKInternalBase
{
    private Control m_attachedControl = null;

    protected Point m_reusePt = new Point(0,0);

    // the Mac listeners that attach adds, removed again when its send fails
    private SWTFocusAdapter m_focusAdapter = new SWTFocusAdapter();
    private SWTControlAdapter m_controlAdapter = new SWTControlAdapter();

    public SWTSBSDKInternal() throws SocketException, UnknownHostException, IOException {
        super();
    }
    
    /**
     * A null control makes the dispatcher constructor throw before any message is sent.
     * m_attachedControl and m_bSendXMLAnnotations are set before the send and are not reset if it
     * fails.
     */
    public boolean attach(Control control, boolean bSendXMLAnnotations) {
        boolean bRtn = false;
        
        if (getEventDispatcher() != null) {
        	// already attached to something 
        	return bRtn;
        }
        
        m_attachedControl = control;
        m_bSendXMLAnnotations = bSendXMLAnnotations;
        
        m_SBSDKEventDispatcher = new SWTSBSDKEventDispatcher(control);

        checkForFirstUpdate();
        
        ArrayList outParams = new java.util.ArrayList();
		if (m_bMac) {
			// add window rect for mac
			Control commonParent = getControlAncestor(control);
			Rectangle bounds = getMacControlRectangle(commonParent);
			
			// add the following parameters:
			outParams.add(new Integer(1));
			outParams.add(new Integer(bounds.y));
			outParams.add(new Integer(bounds.x));
			outParams.add(new Integer(bounds.width));
			outParams.add(new Integer(bounds.height));
			outParams.add(new Boolean(bSendXMLAnnotations));

			// if we are on the mac, we should assume we have focus unless we hear otherwise
			windowHasFocus(true);

			// we are on the mac, we need to listen for focus events
			control.addFocusListener(m_focusAdapter);

			// we need to listen for moved/resized events for the window
			commonParent.addControlListener(m_controlAdapter);
		} else {
			// On other platforms only the control's native handle and the annotation flag are
			// sent.
			outParams.add(new Long(control.handle));
			outParams.add(new Boolean(bSendXMLAnnotations));
		}

		try {
            MessageUtils.doVariableData(this, ATTACH_MSG, outParams);
            bRtn = true;
        } catch (IOException e) {
            e.printStackTrace();
			bRtn = false;
        }
        if (bRtn == false) {
            // reset the filter to null so we can continue to attach..
            m_SBSDKEventDispatcher = null;
            if (m_bMac) {
                control.removeFocusListener(m_focusAdapter);
                getControlAncestor(control).removeControlListener(m_controlAdapter);
            }
        }
        return bRtn;
    }

    /**
     * Register an SBSDKListener with the SDK. This will cause the listener
     * to receive events that come in from the information from the control passed in.
     * The listener will only receive XY events from the control passed in.
     * The listener will receive onFocus events from the SDK.
     * @param control The control that the SBSDKListener will receive events from
     * @param listener An SBSDKListener that will receive events from the RegisteredClient
     */
    public void registerControl(Control control, SBSDKListener listener) {
        ((SWTSBSDKEventDispatcher)getEventDispatcher()).registerControl(control, listener);
    }

    /**
     * Unregister a RegisteredClient
     * @param control The client being unregistered
     */
    public void unregisterControl(Control control) {
        ((SWTSBSDKEventDispatcher)getEventDispatcher()).unregisterControl(control);
    }


    private Control getAttachedControl() {
        return m_attachedControl;
    }
    
	/**
	 * Walks up the parent chain to the ancestor that has no parent; for example, a button in a
	 * composite in a shell yields the shell. A control with no parent returns itself.
	 */
	protected Control getControlAncestor(Control control) {
		Control currParent = control.getParent();
		while (currParent != null) {
			if (currParent.getParent() == null) { // a window will have no parent
				return currParent;
			}
			currParent = currParent.getParent();
		}
		return control;
	}
	
	/**
	 * Flips the top-left corner through convertPointToJava and then subtracts the height. For
	 * example, with display height 900 and bounds (100,50,400,300), p.y becomes 850 and the result
	 * is (100,550,400,300). m_reusePt is overwritten on each call.
	 */
	public Rectangle getMacControlRectangle(Control control) {
		Rectangle bounds = control.getBounds();
		Point p = m_reusePt;
		p.x = bounds.x;
		p.y = bounds.y;
		Rectangle displayBounds = control.getDisplay().getBounds();
		SWTSBSDKCoordinateUtil.convertPointToJava(p,displayBounds.height);
		return new Rectangle( p.x, p.y-bounds.height, bounds.width, bounds.height);
	}

    /**
     * Class which overrides SWT focus adapter to tell the board service
     * whether the attached control has focus on the mac OS.
     */
    private class SWTFocusAdapter extends FocusAdapter {
        public SWTFocusAdapter(){
        }
        public void focusGained(FocusEvent e) {

            // set that we have focus
            windowHasFocus(true);
        }
        public void focusLost(FocusEvent e) {
            // set that we no longer have focus
            windowHasFocus(false);
        }
    }

    /**
     * Class which overrides SWT Control adapter to gather the new coordinates of the top-level window
     * for the mac os. This will tell the board service where the window that we are drawing in is.
     */
    private class SWTControlAdapter extends ControlAdapter {
        public SWTControlAdapter(){
        }

        /**
         * The event source is the ancestor the listener was added to, and both handlers send the
         * same recomputed rectangle.
         */
        public void controlMoved(ControlEvent e) {
            Control eventControl = (Control)e.getSource();
            // we should re-get the window location every time we have a new window move
            Rectangle bounds = getMacControlRectangle(eventControl);
            windowMoved(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        public void controlResized(ControlEvent e) {
            Control eventControl = (Control)e.getSource();

            // we should re-get the window location every time we have a new window resize
            Rectangle bounds = getMacControlRectangle(eventControl);
            windowMoved(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
}
