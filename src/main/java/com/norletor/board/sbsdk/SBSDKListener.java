/*
 * The interface an application implements to receive events from the board. Touch points are in
 * the coordinates of the registered control.
 */
package com.norletor.board.sbsdk;

public interface SBSDKListener
{
    /**
     * A contact touched down.
     * @param nX X in the control's coordinates
     * @param nY Y in the control's coordinates
     * @param nTool The tool that made the contact
     * @param nID The id of the contact
     */
    public void onXYDown(int nX, int nY, int nTool, int nID);

    /**
     * A contact moved; it reaches the listener that got its down, even outside the control.
     */
    public void onXYMove(int nX, int nY, int nTool, int nID);

    /**
     * A contact lifted; the contact ends.
     */
    public void onXYUp(int nX, int nY, int nTool, int nID);

    /**
     * The board's tool changed, or the listener was registered while a tool state was known.
     * @param nTool The current tool
     * @param nColor The tool's colour as 0xRRGGBB
     */
    public void onToolChange(int nTool, int nColor);

    /**
     * The board service gave this application the focus.
     */
    public void onFocus();

    /**
     * A finished annotation, sent only when attach asked for annotations.
     * @param strXML The annotation as XML text
     */
    public void onXMLAnnotation(String strXML);
}
