/*
 * Turns touches from the board into callbacks on a listener registered for the single attached SWT
 * control. Registrations live in the base class's shared list, and each access locks that list. On
 * a touch-down, fireOnXYDown converts the screen point into the attached control's coordinates and
 * finds the deepest visible control there. If that control matches a registration, a
 * RegisteredControlContactEventHandler is stored on the contact; this handler converts every later
 * screen point into the control's coordinates before calling the listener. registerControl accepts
 * only the attached control itself, so a hit that lands on a visible child matches no
 * registration.
 */
package com.norletor.board.sbsdk.swt;

import com.norletor.board.sbsdk.SBSDKEventDispatcherBase;
import com.norletor.board.sbsdk.SBSDKListener;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * This class is responsible for receiving events and processing them by finding
 * the appropriate registered object to fire the event.
 */
public class SWTSBSDKEventDispatcher extends SBSDKEventDispatcherBase
{
    private Control m_attachedControl = null;

    /**
     * Shared scratch point for hit testing, overwritten on every down event.
     */
    protected Point m_ptHitTest = new Point(0,0);

    /**
     * The control is stored and the tool cache initialized before the null check, and a null
     * control makes the constructor throw a NullPointerException with no message.
     */
    public SWTSBSDKEventDispatcher(Control control) {
        m_attachedControl = control;

        // initialize the tool cache
        initToolCacheArray(m_toolCache);

        // don't allow the attached control to be null
        if (getAttachedControl() == null) {
            throw new NullPointerException();
        }
    }

    public void registerControl(Control client, SBSDKListener listener) {
        Control attachedClient = getAttachedControl();
        // double check to make sure that we don't register
        // any components if no attach() has been done
        if (attachedClient == null) {
            throw new RuntimeException("The SDK is not attached to a control.");
        }
        // Compared by identity, so only the very control passed to the constructor can be
        // registered.
        if (client != attachedClient) {
            throw new RuntimeException("The component being registered is not the control attached to the SDK");
        }
        ArrayList registeredObjects = getRegisteredObjects();
        // The add and the optional tool-cache event happen under the same lock as the unregister
        // and lookup loops.
        synchronized(registeredObjects) {
            // Duplicates are not checked, so registering the same control twice adds two entries;
            // unregisterControl removes all of them.
            registeredObjects.add(new RegisteredControl(client,listener));
            // we should also send the tool cache, if it is the first time
            // we are registering an internal listener..
            if (shouldSendToolCache()) {
                // When the base reports that the tool cache should be sent, the newly registered
                // listener receives it immediately.
                fireToolCacheEvent(listener);
            }
        }
    }

    public void unregisterControl(Control client) {
        ArrayList registeredObjects = getRegisteredObjects();
        synchronized(registeredObjects) {
            int nIndex = 0;
            // The index advances only when nothing was removed, so adjacent matches are not
            // skipped. For example, [A,A,B] with A removed deletes index 0 twice, then keeps B.
            while (nIndex < registeredObjects.size()) {
                if (((RegisteredControl)registeredObjects.get(nIndex)).getControl() == client) {
                    registeredObjects.remove(nIndex);
                }
                else {
                    nIndex++;
                }
            }
        }
    }

    public void fireOnXYDown(int nXPos, int nYPos, int nTool, int nID) {
        // get the control we are hit testing, after setting it with the
        // input x and y position
        Control hitTestControl = controlFromScreenPoint(nXPos, nYPos);

        RegisteredControl targetedRegisteredObject = null;

        // find the proper registered control based on the hit testing
        ArrayList registeredObjects = getRegisteredObjects();
        synchronized (registeredObjects) {
            int nSize = registeredObjects.size();
            // The loop stops at the first registration whose control is the hit-tested control.
            for (int nIndex=0; nIndex < nSize && targetedRegisteredObject == null; nIndex++) {
                RegisteredControl registeredControl = (RegisteredControl)registeredObjects.get(nIndex);


                if (registeredControl.getControl() == hitTestControl) {
                    targetedRegisteredObject = registeredControl;
                }
            }
        }
        ContactInformation contactInfo = findContactInformation(nID);
        if (targetedRegisteredObject != null) {
            // The contact's handler is replaced only on a match; otherwise the handler already
            // stored for this contact id, if any, receives the event.
            contactInfo.setContactEventHandler(new RegisteredControlContactEventHandler(targetedRegisteredObject));
        }

        // With no handler at all, the down event is dropped.
        if (contactInfo.getContactEventHandler() != null) {
            contactInfo.getContactEventHandler().onContactDown(nXPos, nYPos, nTool, nID);
        }
    }

    private Control getAttachedControl() {
        return m_attachedControl;
    }

    /**
     * Writes the screen point into m_ptHitTest, which convertPointFromScreen converts in place,
     * and then hit-tests from the attached control with those coordinates.
     */
    private Control controlFromScreenPoint(int nX, int nY) {

        // Store these in m_ptHitTest
        m_ptHitTest.x = nX;
        m_ptHitTest.y = nY;

        Control attachedControl = getAttachedControl();
        // convert from screen to component coordinates
        SWTSBSDKCoordinateUtil.convertPointFromScreen(m_ptHitTest, attachedControl);

        // we need to hittest down to get the component that is the deepest at the point
        // we were passed in which should be the one we pass the event on to.
        Control rtn = SWTSBSDKCoordinateUtil.getDeepestComponentAt(attachedControl, m_ptHitTest.x, m_ptHitTest.y);
        
        return rtn;
    }

    /**
     * Class which stores a Control and an SBSDKListener which is associated with the
     * control. To funnel an event to this class, the events must have been attempted
     * to be hit tested to the control in the object, unless they came in as
     * from the start of a motion if that occurred inside this control.
     */
    private class RegisteredControl implements RegisteredObjectIntf
    {
        Control m_control = null;
        SBSDKListener m_listener = null;


        public RegisteredControl(Control control, SBSDKListener listener) {
            m_control = control;
            m_listener = listener;
        }

        public Control getControl() {
            return m_control;
        }
        public SBSDKListener getSBSDKListener() {
            return m_listener;
        }
    }

    /**
     * Implementation of the handler of events after they have determined to be targeted
     * to a specific component. This implementation is specifically to a SWT Control,
     * hence the name of the class. This is responsible for converting
     * screen->component coordinates and for funneling to the respective listener.
     */
    private class RegisteredControlContactEventHandler implements ProjectedContactEventHandlerIntf
    {
        /**
         * Reused on every call, so the Point returned by
         * convertScreenPointToRegisteredClientCoords is overwritten by the next conversion.
         */
        Point m_ptConversion = new Point(0,0);
        RegisteredObjectIntf m_registeredObject = null;

        public RegisteredControlContactEventHandler(RegisteredObjectIntf registeredObject) {
            m_registeredObject = registeredObject;
        }

        public RegisteredObjectIntf getRegisteredObject() {
            return m_registeredObject;
        }

        public void onContactDown(int nXPos, int nYPos, int nTool, int nID) {
            Point localPt = convertScreenPointToRegisteredClientCoords(nXPos, nYPos);
            getRegisteredObject().getSBSDKListener().onXYDown(localPt.x, localPt.y, nTool, nID);
        }

        public void onContactMove(int nXPos, int nYPos, int nTool, int nID) {
            Point localPt = convertScreenPointToRegisteredClientCoords(nXPos, nYPos);
            getRegisteredObject().getSBSDKListener().onXYMove(localPt.x, localPt.y, nTool, nID);
        }
        public void onContactUp(int nXPos, int nYPos, int nTool, int nID) {
            Point localPt = convertScreenPointToRegisteredClientCoords(nXPos, nYPos);
            getRegisteredObject().getSBSDKListener().onXYUp(localPt.x, localPt.y, nTool, nID);
        }

        /**
         * Method to do the conversion common to all three of onContactDown, onContactMove, onContactUp.
         * This is done for convenience.
         * @param nXPos The X coordinate on the screen
         * @param nYPos The Y coordinate on the screen
         * @return The converted point, which is reused between calls
         */
        private Point convertScreenPointToRegisteredClientCoords (int nXPos, int nYPos) {
            // we must first convert to a component point
            m_ptConversion.x = nXPos;
            m_ptConversion.y = nYPos;
            // The cast holds because fireOnXYDown builds these handlers only from
            // RegisteredControl entries.
            SWTSBSDKCoordinateUtil.convertPointFromScreen(m_ptConversion, ((RegisteredControl)getRegisteredObject()).getControl());
            return m_ptConversion;
        }
    }
}
