/*
 * Holds what a dispatcher shares across toolkits: the registered objects (one shared list that
 * every access locks), the tool cache, and the contacts in progress. A down is routed by the
 * subclass, which stores an event handler on the contact; moves and the up of that contact go to
 * the same handler, and the contact ends on up.
 */
package com.norletor.board.sbsdk;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SBSDKEventDispatcherBase
{
    // the cache holds the tool and its colour; -1 means no tool state is known
    protected int[] m_toolCache = new int[2];

    private ArrayList m_registeredObjects = new ArrayList();
    private HashMap<Integer, ContactInformation> m_contacts = new HashMap<Integer, ContactInformation>();
    private boolean m_bToolCacheSent = false;

    /**
     * Routes a down to the object under the point and stores its handler on the contact.
     */
    public abstract void fireOnXYDown(int nXPos, int nYPos, int nTool, int nID);

    /**
     * Sends a move to the handler that the contact got on its down.
     */
    public void fireOnXYMove(int nXPos, int nYPos, int nTool, int nID) {
        ProjectedContactEventHandlerIntf handler = findContactInformation(nID).getContactEventHandler();
        if (handler != null) {
            handler.onContactMove(nXPos, nYPos, nTool, nID);
        }
    }

    /**
     * Sends an up to the handler that the contact got on its down, and ends the contact.
     */
    public void fireOnXYUp(int nXPos, int nYPos, int nTool, int nID) {
        ContactInformation contactInfo;
        synchronized (m_contacts) {
            contactInfo = m_contacts.remove(nID);
        }
        if (contactInfo != null && contactInfo.getContactEventHandler() != null) {
            contactInfo.getContactEventHandler().onContactUp(nXPos, nYPos, nTool, nID);
        }
    }

    /**
     * Stores a new tool state and hands it to every registered listener.
     */
    public void updateToolCache(int nTool, int nColor) {
        m_toolCache[0] = nTool;
        m_toolCache[1] = nColor;
        SBSDKListener[] listeners = getListeners();
        for (int nIndex = 0; nIndex < listeners.length; nIndex++) {
            fireToolCacheEvent(listeners[nIndex]);
        }
    }

    /**
     * Calls onFocus on every registered listener.
     */
    public void fireOnFocus() {
        SBSDKListener[] listeners = getListeners();
        for (int nIndex = 0; nIndex < listeners.length; nIndex++) {
            listeners[nIndex].onFocus();
        }
    }

    /**
     * Hands an annotation to every registered listener.
     */
    public void fireOnXMLAnnotation(String strXML) {
        SBSDKListener[] listeners = getListeners();
        for (int nIndex = 0; nIndex < listeners.length; nIndex++) {
            listeners[nIndex].onXMLAnnotation(strXML);
        }
    }

    /**
     * Copies the listeners of the registered objects under the registration lock.
     */
    private SBSDKListener[] getListeners() {
        ArrayList registeredObjects = getRegisteredObjects();
        synchronized (registeredObjects) {
            SBSDKListener[] listeners = new SBSDKListener[registeredObjects.size()];
            for (int nIndex = 0; nIndex < listeners.length; nIndex++) {
                listeners[nIndex] = ((RegisteredObjectIntf)registeredObjects.get(nIndex)).getSBSDKListener();
            }
            return listeners;
        }
    }

    protected void initToolCacheArray(int[] toolCache) {
        for (int nIndex = 0; nIndex < toolCache.length; nIndex++) {
            toolCache[nIndex] = -1;
        }
    }

    protected ArrayList getRegisteredObjects() {
        return m_registeredObjects;
    }

    /**
     * True once: for the first registration after the cache holds a tool state.
     */
    protected boolean shouldSendToolCache() {
        if (m_bToolCacheSent || m_toolCache[0] == -1) {
            return false;
        }
        m_bToolCacheSent = true;
        return true;
    }

    protected void fireToolCacheEvent(SBSDKListener listener) {
        listener.onToolChange(m_toolCache[0], m_toolCache[1]);
    }

    /**
     * Returns the information of a contact, made on its first use.
     */
    protected ContactInformation findContactInformation(int nID) {
        synchronized (m_contacts) {
            ContactInformation contactInfo = m_contacts.get(nID);
            if (contactInfo == null) {
                contactInfo = new ContactInformation();
                m_contacts.put(nID, contactInfo);
            }
            return contactInfo;
        }
    }

    /**
     * What is known of one contact: the handler that its events go to.
     */
    public static class ContactInformation
    {
        private ProjectedContactEventHandlerIntf m_contactEventHandler = null;

        public ProjectedContactEventHandlerIntf getContactEventHandler() {
            return m_contactEventHandler;
        }

        public void setContactEventHandler(ProjectedContactEventHandlerIntf handler) {
            m_contactEventHandler = handler;
        }
    }

    /**
     * An object registered with the dispatcher, with the listener its events go to.
     */
    public interface RegisteredObjectIntf
    {
        public SBSDKListener getSBSDKListener();
    }

    /**
     * Receives the events of a contact, in screen coordinates.
     */
    public interface ProjectedContactEventHandlerIntf
    {
        public void onContactDown(int nXPos, int nYPos, int nTool, int nID);
        public void onContactMove(int nXPos, int nYPos, int nTool, int nID);
        public void onContactUp(int nXPos, int nYPos, int nTool, int nID);
    }
}
