/*
 * Abstract full-screen MIDP canvas that holds game counters and the screen size; subclasses do the
 * painting and react to resizes through onSizeChanged once the base has stored the new size.
 */
package ru.zennovia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas{
    MIDlet midlet;

    protected int mode = 0;
    protected int level = 0;
    protected int score = 0;
    protected int lives = 0;
    protected int timer = 0;
    protected int state = 0;
    protected int screenWidth;
    protected int screenHeight;
    protected int offsetX = -6;
    protected int offsetY = -7;


    protected Display display;

    abstract protected void paint(Graphics g);

    protected void drawBackground(Graphics g) {
    }

    public BaseCanvas(MIDlet m) {
        // Full-screen mode is set first, so the getHeight and getWidth calls below return the
        // full-screen area.
        setFullScreenMode(true);
        display = Display.getDisplay(m);
        screenHeight = getHeight();
        screenWidth = getWidth();
        midlet = m;
    }

    abstract protected void onSizeChanged(int w, int h);

    /**
     * The platform calls this on resize; the fields are updated before the hook runs, so
     * subclasses read the new size.
     */
    protected void sizeChanged(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
        onSizeChanged(w, h);
    }
}
