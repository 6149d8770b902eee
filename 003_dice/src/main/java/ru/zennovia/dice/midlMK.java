/*
 * Entry point of the MIDlet: on its first start it loads the font image and shows a splash screen
 * with a menu next. It also holds the off-screen buffer the screens share, plus the static layout
 * and font tables they read. quit destroys the MIDlet and clears instance.
 */
package ru.zennovia.dice;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class midlMK extends MIDlet {
	public static midlMK instance;
	public Image textImage;
	public Image buffer;
	public Graphics bufferGraphics;
	public static Config tables = new Config();

	public void startApp() {
		// startApp runs again after a pause, but setup happens only while instance is null.
		if (instance == null) {
			this.buffer = null;
			instance = this;
			try {
				this.textImage = Image.createImage("/i/text.png");
			} catch (IOException e) {
				quit();
				return;
			}

			Display.getDisplay(this).setCurrent(new SplashCanvas("/i/title.png", new MenuCanvas(instance), 2000, instance));
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Clearing instance lets a later startApp run setup again.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
