/*
 * The base of the public SDK classes: it holds the internal object that talks to the board
 * service, which a subclass builds in its constructor.
 */
package com.norletor.board.sbsdk;

public abstract class SBSDKBase
{
    protected SBSDKInternalBase m_sbsdkInternal = null;

    /**
     * Returns the internal object that talks to the board service.
     * @return The internal SDK object
     */
    public SBSDKInternalBase getInternalSDKObject() {
        return m_sbsdkInternal;
    }
}
