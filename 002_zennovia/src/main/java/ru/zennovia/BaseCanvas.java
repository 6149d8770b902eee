/*
 * Shared base for the full-screen canvases. The constructor stores the MIDlet's Display and the
 * canvas size, zeroes the scroll and drag state, and turns on full-screen mode. sizeChanged keeps
 * width and height current before handing the new size to each subclass's onResize.
 */
package ru.zennovia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas {
    protected Display display;
    protected int height, width;
    MIDlet midlet;
    protected int scrollStep;
    protected int scrollX;
    protected int scrollY;
    protected int dragCount;
    protected int anchorX;
    protected int anchorY;
    protected int lastKey;
    protected int lastAction;

    public BaseCanvas(MIDlet _midlet) {
        display = Display.getDisplay(_midlet);
        height = getHeight();
        width = getWidth();
        midlet = _midlet;
        scrollStep = 0;
        scrollX = 0;
        scrollY = 0;
        dragCount = 0;
        anchorX = 0;
        anchorY = 0;
        lastKey = -1;
        lastAction = -4;

        this.setFullScreenMode( true );
    }

    protected void paintBackground(Graphics g)
    {

    }

    protected abstract void paint(Graphics g);

    /**
     * The fields are set before onResize, so overrides that rebuild the shared buffer read the new
     * size.
     */
    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        onResize(w, h);
    }

    protected abstract void onResize(int w, int h);

}
