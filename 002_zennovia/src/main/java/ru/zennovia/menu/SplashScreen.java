package ru.zennovia.menu;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

/**
 * A simple splash screen.
 */
public class SplashScreen extends BaseCanvas
{
    /**
     * Shows one image until a key is pressed or the timer fires.
     */
    Image image;
    Displayable nextScreen;
    midlMK game;
    Timer timer;

    /**
     * Class constructor.
     * @param imageName The file name of the splash image
     * @param setTo The Displayable to show after the splash image
     * @param autoTime The auto-dismiss time, in milliseconds; set to zero (0) for never
     * @param _game The main game instance
     */
    public SplashScreen(String imageName, Displayable setTo, int autoTime, midlMK _game)
    {
        super(_game);

        game = _game;
        nextScreen = setTo;

        try {
            image = Image.createImage(imageName);
        } catch (IOException ex) {
            display.setCurrent(nextScreen);
            return;
        }


        // With zero, only a key press dismisses the splash.
        if(autoTime!=0) {
            timer = new Timer();
            timer.schedule(new SplashTimerTask(this), autoTime);
        }
    }

    @Override
    protected void paint(Graphics g) {
        paintBackground(g);
        // The timer task drops image on its own thread, so paint reads it once.
        Image shown = image;
        if (shown != null) {
            g.drawImage(shown, (width-shown.getWidth())/2, (height- shown.getHeight())/2, Graphics.TOP|Graphics.LEFT);
        }
    }
    protected void onResize(int w, int h) {

    }

    /**
     * Overridden to advance to the next screen on any key press.
     * @param keyCode The key code.
     */
    protected void keyPressed(int keyCode)
    {
        if(timer!=null) {
            timer.cancel();
        }
        // The image is released before switching so its memory can be reclaimed.
        image = null;
        System.gc();
        display.setCurrent( nextScreen );
    }

    /**
     * Runs on the Timer thread. It switches to the same next screen as a key press would.
     */
    private static class SplashTimerTask extends TimerTask
    {
        private final SplashScreen splashScreen;

        private SplashTimerTask(SplashScreen splashScreen)
        {
            this.splashScreen = splashScreen;
        }

        public void run()
        {
            splashScreen.image = null;
            System.gc();
            splashScreen.display.setCurrent( splashScreen.nextScreen );
        }
    }
}
