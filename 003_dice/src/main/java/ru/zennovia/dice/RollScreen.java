/*
 * Shows two dice on a centred background, animates a roll on the first key press, then opens a
 * text page chosen by the rolled pair. Every frame is drawn into the midlet's shared off-screen
 * buffer (game.buffer), and paint only copies that buffer to the screen. keyPressed moves state
 * from 0 to 1 and starts RollThread. The thread picks both faces, steps rollStep up to 3 while
 * redrawing, sets state to 2, pauses and calls showResult. showResult sets state to 3, so later
 * key presses do nothing.
 */
package ru.zennovia.dice;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class RollScreen extends BaseCanvas {
	/**
	 * Index into the second dimension of yPositions: 0 to 2 select a frame of the rolling strip,
	 * and 3 selects the final faces.
	 */
	public int rollStep = 0;
	public int state = 0;
	/**
	 * Face indices 0..5, laid out in dieImage as a grid three cells wide, so face 5 sits in column
	 * 2, row 1.
	 */
	public int[] dice = new int[] {5, 5};
	/**
	 * Top-left corner of the centred background; every table position is added to it.
	 */
	int originX;
	int originY;
	Image backgroundImage;
	Image dieImage;
	Image rollingDieImage;
	ResourceReader records = new ResourceReader("/i/kos1");
	Displayable returnScreen;
	/**
	 * True until the first paint, which redraws the frame and fills the screen once.
	 */
	boolean needsClear = true;
	midlMK game;
	RollThread rollThread = new RollThread();
	boolean active = true;

	public RollScreen(midlMK parent, Displayable returnTo) {
		super(parent);
		this.returnScreen = returnTo;
		// Requests a collection and pauses briefly before the image allocations below.
		System.gc();
		try {
			Thread.sleep(10L);
		} catch (Exception e) {
		}

		this.game = parent;
		this.rollThread.setScreen(this);
		// The buffer belongs to the midlet and is created only when no screen has made one yet, so
		// TextPage draws into the same image.
		if (this.game.buffer == null) {
			this.game.buffer = Image.createImage(screenWidth, screenHeight);
			this.game.bufferGraphics = this.game.buffer.getGraphics();
		}

		try {
			this.backgroundImage = Image.createImage("/i/back.png");
			this.dieImage = Image.createImage("/i/kost.png");
			this.rollingDieImage = Image.createImage("/i/mkost.png");
		} catch (IOException e) {
			// On any load failure the midlet quits and the rest of setup is skipped.
			midlMK.quit();
			return;
		}

		// At least one record is required, because showResult falls back to record 0.
		if (this.records.getRecordCount() < 1) {
			midlMK.quit();
			return;
		}

		// Centres the background, for example (240 - 176) / 2 = 32; a background wider than the
		// screen gives a negative origin and is cropped evenly.
		this.originX = (screenWidth - this.backgroundImage.getWidth()) / 2;
		this.originY = (screenHeight - this.backgroundImage.getHeight()) / 2;
		this.game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		this.game.bufferGraphics.drawImage(this.backgroundImage, this.originX, this.originY, 20);
		this.drawFrame();
	}

	protected void paint(Graphics g) {
		drawBackground(g);
		if (this.needsClear) {
			this.drawFrame();
			g.setColor(0x4E62);
			g.fillRect(0, 0, screenWidth, screenHeight);
			this.needsClear = false;
		}

		// drawFrame leaves the buffer clipped to the last die cell, so the clip is reset for the
		// next user of the shared graphics.
		this.game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(this.game.buffer, 0, 0, 20);
	}

	protected void onSizeChanged(int w, int h) {
		// A new, empty buffer is built from screenWidth and screenHeight, so the background and
		// dice must be drawn into it again.
		this.game.buffer = Image.createImage(screenWidth, screenHeight);
		this.game.bufferGraphics = this.game.buffer.getGraphics();
		this.originX = (screenWidth - this.backgroundImage.getWidth()) / 2;
		this.originY = (screenHeight - this.backgroundImage.getHeight()) / 2;
		System.gc();

		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) {
		}

		this.game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		this.game.bufferGraphics.drawImage(this.backgroundImage, this.originX, this.originY, 20);
		this.drawFrame();
	}

	/**
	 * Synchronized because RollThread calls it from its own thread while paint and onSizeChanged
	 * run on the UI thread.
	 */
	public synchronized void drawFrame() {
		this.game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		this.game.bufferGraphics.drawImage(this.backgroundImage, this.originX, this.originY, 20);
		int i;
		// The rolling image is a vertical strip of frames. Shifting it up by rollFrameHeight *
		// rollStep puts frame rollStep inside the clip.
		if (this.rollStep < 3) {
			this.game
					.bufferGraphics
					.setClip(
							this.originX + midlMK.tables.xPositions[0],
							this.originY + midlMK.tables.yPositions[0][this.rollStep],
							midlMK.tables.rollFrameWidth,
							midlMK.tables.rollFrameHeight);

			i = midlMK.tables.yPositions[0][this.rollStep] - midlMK.tables.rollFrameHeight * this.rollStep;
			this.game
					.bufferGraphics
					.drawImage(
							this.rollingDieImage,
							this.originX + midlMK.tables.xPositions[0],
							this.originY + i,
							20);

			this.game
					.bufferGraphics
					.setClip(
							this.originX + midlMK.tables.xPositions[1],
							this.originY + midlMK.tables.yPositions[1][this.rollStep],
							midlMK.tables.rollFrameWidth,
							midlMK.tables.rollFrameHeight);

			i = midlMK.tables.yPositions[1][this.rollStep] - midlMK.tables.rollFrameHeight * this.rollStep;
			this.game
					.bufferGraphics
					.drawImage(
							this.rollingDieImage,
							this.originX + midlMK.tables.xPositions[1],
							this.originY + i,
							20);

		} else {
			// Because rollStep is 3 here, each yPositions row needs at least four entries.
			this.game
					.bufferGraphics
					.setClip(
							this.originX + midlMK.tables.xPositions[0],
							this.originY + midlMK.tables.yPositions[0][this.rollStep],
							midlMK.tables.faceWidth,
							midlMK.tables.faceHeight);

			// Selects a cell of the face sheet: for dice[0] = 4, column 4 % 3 = 1 and row 4 / 3 =
			// 1, so the sheet is shifted one faceWidth left and one faceHeight up, and that cell
			// lands in the clip.
			i = midlMK.tables.xPositions[0] - this.dice[0] % 3 * midlMK.tables.faceWidth;
			int j = midlMK.tables.yPositions[0][this.rollStep] - this.dice[0] / 3 * midlMK.tables.faceHeight;
			this.game.bufferGraphics.drawImage(this.dieImage, this.originX + i, this.originY + j, 20);
			this.game
					.bufferGraphics
					.setClip(
							this.originX + midlMK.tables.xPositions[1],
							this.originY + midlMK.tables.yPositions[1][this.rollStep],
							midlMK.tables.faceWidth,
							midlMK.tables.faceHeight);

			i = midlMK.tables.xPositions[1] - this.dice[1] % 3 * midlMK.tables.faceWidth;
			j = midlMK.tables.yPositions[1][this.rollStep] - this.dice[1] / 3 * midlMK.tables.faceHeight;
			this.game.bufferGraphics.drawImage(this.dieImage, this.originX + i, this.originY + j, 20);
		}

	}

	public void showResult() {
		// map the (unordered) pair of dice to a record index
		int resourceID = 0;
		// The key dice[0] * 6 + dice[1] runs from 0 to 35, and both orders of a pair share one ID.
		// The 21 IDs are ordered by sum, then by the smaller face: dice 1 and 3 give key 9 or 19
		// and ID 7.
		switch(this.dice[0] * 6 + this.dice[1]) {
		case 0:
			resourceID = 0;
			break;
		case 1:
		case 6:
			resourceID = 1;
			break;
		case 2:
		case 12:
			resourceID = 2;
			break;
		case 3:
		case 18:
			resourceID = 4;
			break;
		case 4:
		case 24:
			resourceID = 6;
			break;
		case 5:
		case 30:
			resourceID = 9;
			break;
		case 7:
			resourceID = 3;
			break;
		case 8:
		case 13:
			resourceID = 5;
			break;
		case 9:
		case 19:
			resourceID = 7;
			break;
		case 10:
		case 25:
			resourceID = 10;
			break;
		case 11:
		case 31:
			resourceID = 12;
			break;
		case 14:
			resourceID = 8;
			break;
		case 15:
		case 20:
			resourceID = 11;
			break;
		case 16:
		case 26:
			resourceID = 13;
			break;
		case 17:
		case 32:
			resourceID = 15;
			break;
		case 21:
			resourceID = 14;
			break;
		case 22:
		case 27:
			resourceID = 16;
			break;
		case 23:
		case 33:
			resourceID = 17;
			break;
		case 28:
			resourceID = 18;
			break;
		case 29:
		case 34:
			resourceID = 19;
			break;
		case 35:
			resourceID = 20;
		}

		// With fewer than 21 records, the IDs that are too large show record 0.
		if (resourceID >= this.records.getRecordCount()) {
			resourceID = 0;
		}

		short[] buffer = this.records.getRecord(resourceID);
		// The text page returns to the screen given to this one, not to the dice.
		display.setCurrent(new TextPage(buffer, "/i/resback.png", -1, -1, this.returnScreen, this.game));
		this.state = 3;
	}

	protected void keyPressed(int keyCode) {
		// The game action is ignored, so any key starts the roll.
		this.getGameAction(keyCode);
		if (this.state == 0) {
			this.state = 1;
			this.rollThread.start();
		}

	}

	class RollThread implements Runnable {
		/**
		 * Cleared when run begins and set again just before showResult; start makes no thread
		 * while it is false.
		 */
		public boolean ready;
		private volatile Thread thread;
		private RollScreen screen;
		Random random;

		public RollThread() {
			this.ready = true;
			this.thread = null;
			this.random = new Random();
		}

		/**
		 * Each accepted call creates and starts a new Thread running this object.
		 */
		public synchronized void start() {
			if (this.ready) {
				this.thread = new Thread(this);
				this.thread.start();
			}

		}

		public void setScreen(RollScreen screen) {
			this.screen = screen;
		}

		public void reset() {
			this.thread = null;
			this.ready = true;
		}

		public void run() {
			this.ready = false;

			int i = 0;

			// Holds the same monitor as start for the whole animation and pause, so a concurrent
			// start call waits until run finishes.
			synchronized (this) {
				if (this.screen.state == 1) {
					// nextInt() >>> 1 drops the sign, so % 6 gives each face 0..5 alike.
					i = this.random.nextInt() >>> 1;
					i %= 6;
					if (i < 0) {
						i *= -1;
					}

					this.screen.dice[0] = i;

					i = this.random.nextInt() >>> 1;
					i %= 6;
					if (i < 0) {
						i *= -1;
					}

					this.screen.dice[1] = i;

					// rollStep is never reset, so from 0 this draws three steps (1, 2, then the
					// faces at 3). serviceRepaints blocks until each frame is painted, and each
					// frame is followed by a 50 ms pause.
					while (this.screen.rollStep < 3) {
						++this.screen.rollStep;
						this.screen.drawFrame();
						this.screen.repaint();
						this.screen.serviceRepaints();

						try {
							Thread.sleep(50L);
						} catch (InterruptedException e) {
						}
					}

					this.screen.state = 2;
				}

				// Runs in the same pass right after the animation, leaving the final faces visible
				// for 500 ms before the result opens.
				if (this.screen.state == 2) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
					}

					this.ready = true;
					this.screen.showResult();
				}

			}
		}
	}
}
