/*
 * Starts the app. The first startApp loads the shared text and menu images, records itself in the
 * static instance, and shows a splash screen for 2000 ms before the main menu. If an image fails
 * to load, it quits instead. Screens reach the shared layout and off-screen buffer through this
 * class.
 */
package ru.zennovia.menu;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class midlMK extends MIDlet {

	public static midlMK instance = null;
	public Image textImage;
	public Image menuImage;
	public Image buffer;
	public Graphics bufferGraphics;
	public static MenuLayout layout = new MenuLayout();
	
	public void startApp() {
		if (instance == null) {
			buffer=null;
			instance = this;
			try {
				textImage = Image.createImage("/i/text.png");
				menuImage = Image.createImage("/i/menu.png");
				
			} catch (java.io.IOException e) {				
				shutdown();
				return;
			}
			Display.getDisplay(this)
			.setCurrent(new SplashScreen("/i/title.png", new MainMenu(instance), 2000,instance));
			
			return;
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	public static void shutdown() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Clearing instance lets a later startApp set everything up again.
		instance = null;
	}

}
