package ru.zennovia.dice;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

/**
 * Shows one centered image. It moves to nextScreen after a timeout or on the first key press,
 * whichever comes first.
 */
public class SplashCanvas extends BaseCanvas {

    Image splashImage;
    Displayable nextScreen;
    midlMK midlet;
    Timer timer;

    public SplashCanvas(String splashImagePath, Displayable next, int duration, midlMK midlet) {
        super(midlet);
        this.midlet = midlet;

        nextScreen = next;

        // Load the splash image
        try {
            splashImage = Image.createImage(splashImagePath);
        } catch (IOException e) {
            // If image not found, skip to next screen
            display.setCurrent(nextScreen);
            return;
        }

        // If duration is non-zero, auto-transition after duration milliseconds
        // Otherwise, wait for key press
        if (duration != 0) {
            // A duration of zero means no timer, so only a key press leaves the splash.
            timer = new Timer();
            timer.schedule(new SplashTask(this), duration);
        }
    }

    protected void paint(Graphics g) {
        drawBackground(g);
        // The timer task drops splashImage on its own thread, so paint reads it once.
        Image image = splashImage;
        if (image == null) {
            return;
        }
        // If the image is larger than the canvas, the offset is negative and the image is cropped
        // equally on both sides.
        int x = (screenWidth - image.getWidth()) / 2;
        int y = (screenHeight - image.getHeight()) / 2;
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    protected void onSizeChanged(int w, int h) {
        // Nothing to do on resize
    }

    protected void keyPressed(int keyCode) {
        if (timer != null) {
            timer.cancel();
        }
        // Key pressed - free resources and go to next screen
        splashImage = null;
        System.gc();
        display.setCurrent(nextScreen);
    }

    // Helper class to handle the timer
    private static class SplashTask extends TimerTask {

        private final SplashCanvas splash;

        private SplashTask(SplashCanvas splash) {
            this.splash = splash;
        }

        @Override
        public void run() {
            // Timer expired - free resources and go to next screen
            splash.splashImage = null;
            System.gc();
            splash.display.setCurrent(splash.nextScreen);
        }
    }
}
