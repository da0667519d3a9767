/*
 * The public SWT entry point for the SDK: its constructor builds the SWTSBSDKInternal that talks
 * to the board service, and attach, registerControl and unregisterControl cast that object back to
 * SWTSBSDKInternal and forward to it. A caller creates one instance, attaches it to a control and
 * then registers a listener for that same control.
 */
package com.norletor.board.sbsdk.swt;

import com.norletor.board.sbsdk.SBSDKBase;
import com.norletor.board.sbsdk.SBSDKListener;

import org.eclipse.swt.widgets.Control;

/**
 * The SWTSBSDK is the main SDK class.
 * 
 * To use, an instance of the SWTSBSDK class must be created.
 *
 * To associate the SDK to a control, the attach(Control control, boolean bSendXMLAnnotations)
 * method should be called.
 */
public class SWTSBSDK extends SBSDKBase
{
    /**
     * Any exception thrown while building the internal object, such as a socket failure, is
     * replaced by a RuntimeException that carries only the fixed message, so construction either
     * succeeds or throws.
     */
    public SWTSBSDK()
    {
        try {
            m_sbsdkInternal = new SWTSBSDKInternal();
        }
        catch(Exception e) {
            // throw any exceptions we caught as a RuntimeException with a nice message
            throw new RuntimeException("Unable to connect to the SMART Board service");
        }

    }

    /**
     * Attach the SDK to receive and process events from the received control.
     * @param control A control that will be associated with SDK
     * @param bSendXMLAnnotations Whether to receive annotations
     * @return True if the attach succeeds, false otherwise
     */
    public boolean attach(Control control, boolean bSendXMLAnnotations) {
        // Each instance attaches once: SWTSBSDKInternal.attach returns false if a dispatcher
        // already exists or if sending the attach message fails, and the second case leaves the
        // instance free to try again.
        return ((SWTSBSDKInternal)getInternalSDKObject()).attach(control, bSendXMLAnnotations);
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
        ((SWTSBSDKInternal)getInternalSDKObject()).registerControl(control, listener);
    }

    /**
     * Unregister a RegisteredClient
     * @param control The client being unregistered
     */
    public void unregisterControl(Control control) {
        ((SWTSBSDKInternal)getInternalSDKObject()).unregisterControl(control);
    }
}
