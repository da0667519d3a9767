/*
 * Screen-to-control coordinate conversion and hit testing for SWT controls. Work that touches
 * widgets is wrapped in Runnables and run through Display.syncExec, so the caller blocks until the
 * UI thread finishes. Conversion mutates the caller's Point in place: on Mac it first mirrors y
 * against the display height, then maps the point into control coordinates with toControl. Hit
 * testing starts at a control and descends through visible children of Composites, moving the
 * point into each child's coordinates, and returns the deepest visible control that contains it.
 */
package com.norletor.board.sbsdk.swt;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SWTSBSDKCoordinateUtil
{
    /**
     * Set once when the class loads by an exact comparison of the os.name property with "Mac OS
     * X"; any other value takes the non-Mac path everywhere.
     */
    protected static boolean m_bMac = (System.getProperty("os.name").compareTo("Mac OS X") == 0);

    /**
     * Flips the Y axis if we are on a mac
     * @param pt The point to convert
     * @param nScreenHeight The height of the screen
     */
    public static void convertPointToJava(Point pt, int nScreenHeight)
    {
        // swap the y-value if we are on the mac
        if (m_bMac) {
            // Mirrors y about the screen height; for example, with a height of 900 a y of 100
            // becomes 800, and applying the flip again restores 100.
            pt.y = nScreenHeight-pt.y;
        }
    }

    /**
     * Converts a point from screen coordinates to component coordinates.
     * @param pt The point to convert
     * @param control The control from which to base the coordinates
     */
    public static void convertPointFromScreen(Point pt, Control control)
    {
        ConvertPointFromScreenRunnable convertRunnable = new ConvertPointFromScreenRunnable(control, pt);
        // syncExec blocks until run has finished on the UI thread, so pt already holds the
        // converted values when this returns.
        control.getDisplay().syncExec(convertRunnable);
        // The return value can be ignored because run writes the result into the same Point the
        // caller passed in.
        convertRunnable.getConvertedPt();
    }

    /**
     * Returns the SWT component at the point specified in the control's coordinates
     * The method looks at all visible descendants, including grandchildren
     * @param control Control from which to start looking for the component
     * @param nX X coordinate relative to the control
     * @param nY Y coordinate relative to the control
     * @return the the SWT component at the point specified
     */
    public static Control getDeepestComponentAt(Control control, int nX, int nY) {

        // Also called recursively from GetDeepestControlRunnable.run on the UI thread; SWT runs a
        // syncExec issued from the UI thread directly, so the recursion does not wait on itself.
        GetDeepestControlRunnable getDeepestRunnable = new GetDeepestControlRunnable (control, nX, nY);
        control.getDisplay().syncExec(getDeepestRunnable);
        return getDeepestRunnable.getFoundControl();
    }

    /**
     * This is identical to the java.awt.Component contains routine.
     * @param nX The X coordinate to test if it is contained within control
     * @param nY The Y coordinate to test if it is contained within control
     * @param control The control to check if the point is in the component
     * @return true if the point is contained within the control
     */
    public static boolean contains(Control control, int nX, int nY) {
        boolean bIn = false;
        Point ctrlSize = control.getSize();

        // The bounds are half-open: for a control of size 100x50, (99,49) is inside, while (100,0)
        // and (-1,10) are outside.
        if (nX >= 0 && nX < ctrlSize.x &&
                nY >= 0 && nY < ctrlSize.y) {
            bIn = true;
        }
        return bIn;
    }

    /**
     * Gets the component which is at the point in the Component coordinate system.
     * This is identical to java.awt.Component.getComponentAt(int, int)
     * @param control The control which we are checking to see if the point is inside of
     * @param nX The x coordinate with respect to the control as the origin
     * @param nY The y coordinate with respect to the control as the origin
     * @return null if nX and nY are not within the bounds of the control. Otherwise it returns control.
     */
    public static Control getComponentAt(Control control, int nX, int nY) {
        Control rtn = null;

        // Only the control's own size is tested; its children are not searched here.
        if (contains(control, nX, nY)) {
            rtn = control;
        }
        return rtn;
    }


    /**
     * A Runnable class that does the conversion of screen->control coordinates
     * for a Point. To be used with the syncExec method of the framework.
     */
    static class ConvertPointFromScreenRunnable implements Runnable
    {
        private Control m_control;
        private Point m_pt;

        public void setControl(Control control) {
            m_control = control;
        }
        public void setPoint(Point pt) {
            m_pt = pt;
        }

        /**
         * Return the converted point. This will only be valid after the run method
         * has been called (for example with a syncExec)
         * @return The converted point
         */
        public Point getConvertedPt() {
            // Returns the same Point given to the constructor, which run has overwritten in place.
            return m_pt;
        }

        /**
         * Constructor
         * @param control The control that the screen coordinates should be transformed,
         * from the bounds of this control
         * @param pt The point that will be transformed
         */
        public ConvertPointFromScreenRunnable(Control control, Point pt) {
            setControl(control);
            setPoint(pt);
        }

        /**
         * This should always be run on the user interface thread.
         */
        public void run()
        {
            // The display height is needed only for the Mac y flip; on other platforms
            // convertPointToJava leaves the point unchanged.
            Rectangle screenBounds = m_control.getDisplay().getBounds();
            convertPointToJava(m_pt, screenBounds.height);
            // toControl returns a new Point, so its fields are copied back into m_pt to update the
            // caller's object.
            Point convertedPt = m_control.toControl(m_pt.x, m_pt.y);
            m_pt.x = convertedPt.x;
            m_pt.y = convertedPt.y;
        }
    }

    /**
     * A Runnable class that finds a descendant of a control
     * at the given point
     */
    static class GetDeepestControlRunnable implements Runnable {

        private Control m_parent;
        /**
         * Stays null when the point lies outside m_parent, or if run has not been called.
         */
        private Control m_found;
        private int m_hitTestX;
        private int m_hitTestY;

        public void setParentControl(Control control) {
            m_parent = control;
        }
        /**
         * The return control that was found
         * This should only be called after the run method is called
         * @return The found component.
         * Note: null is a valid return value, and it may also mean that there was an error
         * if the run method was not called
         */
        public Control getFoundControl() {
            return m_found;
        }
        private void setFoundControl(Control control) {
            m_found = control;
        }
        public void setHitTestPoint(int nX, int nY) {
            m_hitTestX = nX;
            m_hitTestY = nY;
        }
        public GetDeepestControlRunnable(Control control, int hitTestX, int hitTestY) {
            setParentControl(control);
            setHitTestPoint(hitTestX, hitTestY);
        }

        /**
         * Children are tried in getChildren order, and the first visible child whose hit test
         * returns a visible control wins. If none matches, the parent itself is the result.
         */
        public void run()
        {
            // Reused for every child; it holds that child's position inside the container.
            Point location = null;
            // copy the hit test point passed in, relative to the parent control
            int nOriginalX = m_hitTestX;
            int nOriginalY = m_hitTestY;
            // make sure the X, Y value returns true for containedin
            // the passed in control
            if (!contains(m_parent, nOriginalX, nOriginalY)) {
                // if we aren't contained in the parent, then we aren't contained in any
                // descendant of the parent. Return null to indicate that nothing was found.
                setFoundControl(null);
                // A null result therefore means only that the point lies outside m_parent.
                return;
            }

            // first check if the parent is a container
            if (m_parent instanceof Composite) {
                // we are dealing with a container
                Composite container = (Composite)m_parent;

                // check for containment (using the deepest method) on the descendants of the parent
                Control children[] = container.getChildren();

                for (int i=0; i < children.length; i++) {
                    Control child = children[i];
                    if (child != null && child.isVisible()) {

                        // we need to adjust the coordinates based on the children of the container
                        // new origin is equal to location of component compared to old origin
                        location = child.getLocation();
                        Control potentialControl;

                        // The point is shifted into the child's own coordinates. For example, a
                        // hit at (50,40) in a child located at (10,20) becomes (40,20). Composite
                        // children are searched recursively, while leaf controls are only tested
                        // for containment.
                        if (child instanceof Composite) {
                            // the child is a container
                            potentialControl = getDeepestComponentAt(child, nOriginalX - location.x, nOriginalY - location.y);
                        }
                        else {
                            // the child is not a container
                            potentialControl = getComponentAt(child, nOriginalX - location.x, nOriginalY - location.y);
                        }
                        if (potentialControl != null && potentialControl.isVisible()) {
                            setFoundControl(potentialControl);
                            return;
                        }
                    }
                }
            }
            // if we got to here, we didn't find a child so return the parent
            setFoundControl(m_parent);
        }
    }
}
