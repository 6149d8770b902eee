/*
 * Shows three dice on a centred background, animates a roll when a key is pressed, and then opens
 * a text page chosen by the sum of the faces. All drawing goes into the game's shared off-screen
 * buffer through drawDice, and paint copies that buffer to the screen. A key press in state 0 sets
 * state 1 and starts a DiceRoller thread. That thread picks the faces, steps the animation up to
 * step 3, sets state 2, waits, and calls showResult, which sets state 3.
 */
package ru.zennovia.dice;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class DiceCanvas extends BaseCanvas {

	/**
	 * Top-left corner of the background on screen, so that it is centred; drawDice adds these to
	 * every table position.
	 */
	int offsetX,offsetY;
	/**
	 * step is the animation frame, 0..3. Values below 3 pick a frame of the rolling strip, and 3
	 * draws the final faces, so each threeYPositions row needs indices 0..3.
	 */
	public int step=0;
	/**
	 * Makes the first paint redraw the dice into the buffer, once.
	 */
	boolean firstPaint=true;
	
	Image background;
	Image diceImage;
	Image rollingDieImage;
	
	DiceRoller roller=new DiceRoller();
	boolean active=true;
	
	midlMK game;
	public int state=0;//0 - idle, 1 - rolling, 2 - rolled, 3 - result shown
	
	Displayable parent;
	
	/**
	 * Face indices 0..5, one per die, and their sum selects the result record. They are read only
	 * when step is 3, so the start values are not shown before a roll.
	 */
	public int[] values={5,5,5};
	
	/**
	 * Result texts indexed by the sum of the dice; the constructor needs at least one record.
	 */
	ResourceReader records;
	
	public DiceCanvas(midlMK game, Displayable parent){
		super(game);
		records=new ResourceReader("/i/kos3");
		this.parent=parent;
		System.gc();
		try{
			Thread.currentThread().sleep(10);
		}catch (Exception e){};
		this.game=game;
		roller.setOwner(this);
		// The buffer lives on the game object and is made only when no canvas has made it yet, so
		// the canvases reuse one screen-sized image.
		if(this.game.buffer==null){
			this.game.buffer=Image.createImage(screenWidth, screenHeight);
			this.game.bufferGraphics=this.game.buffer.getGraphics();
		}
		try{
			background=Image.createImage("/i/back.png");
			diceImage=Image.createImage("/i/kost.png");
			rollingDieImage=Image.createImage("/i/mkost.png");
		}catch(IOException e){
			midlMK.quit();
			return;			
		}
		// showResult falls back to record 0, so without any records the application quits.
		if(records.getRecordCount()<1){
			midlMK.quit();
			return;			
		}
		// Centring: a 240-wide screen and a 176-wide background give offsetX (240-176)/2 = 32, and
		// a larger background gives a negative offset.
		offsetX=(screenWidth-background.getWidth())/2;
		offsetY=(screenHeight-background.getHeight())/2;
		game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		game.bufferGraphics.drawImage(background, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
		drawDice();
	}
	
	protected void paint(Graphics g){
		drawBackground(g);
		// Only the first paint redraws the dice and fills the screen with 0x4E62, before the
		// buffer is copied over it.
		if(firstPaint){
			drawDice();
			g.setColor(0x4E62);
			g.fillRect(0, 0, screenWidth, screenHeight);
			firstPaint=false;
		}
		// Resets the clip left on the last die cell by drawDice, so that later drawing into the
		// buffer can cover the whole screen.
		game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(game.buffer, 0, 0, g.TOP|g.LEFT);
	}
	
	protected void onSizeChanged(int w,int h){
		// The new buffer is sized from screenWidth and screenHeight, not from w and h. It replaces
		// the shared one, so the background and dice are redrawn into it at once.
		game.buffer=Image.createImage(screenWidth, screenHeight);
		game.bufferGraphics=game.buffer.getGraphics();
		offsetX=(screenWidth-background.getWidth())/2;
		offsetY=(screenHeight-background.getHeight())/2;
		System.gc();
		try{
			Thread.currentThread().sleep(10);
		}catch(InterruptedException e){};
		game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		game.bufferGraphics.drawImage(background, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
		drawDice();		
	}
	
	/**
	 * Synchronized so that callers such as the roller thread and a resize don't interleave clip
	 * and draw calls on the shared buffer graphics.
	 */
	public synchronized void drawDice(){
		game.bufferGraphics.setClip(0,0,screenWidth,screenHeight);
		game.bufferGraphics.drawImage(background, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
		if(step<3){
			// rolling animation: frame "step" of the strip, clipped to the die cell
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.threeXPositions[0],
					offsetY+midlMK.tables.threeYPositions[0][step],
					midlMK.tables.rollFrameWidth,
					midlMK.tables.rollFrameHeight
					);
			// Shifting the strip up by rollFrameHeight*step brings frame step into the clip. For
			// example, step 2 moves it up two frame heights.
			game.bufferGraphics.drawImage(rollingDieImage,
					offsetX+midlMK.tables.threeXPositions[0],
					offsetY+midlMK.tables.threeYPositions[0][step]-(midlMK.tables.rollFrameHeight)*step,
					Graphics.TOP|Graphics.LEFT);
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.threeXPositions[1],
					offsetY+midlMK.tables.threeYPositions[1][step],
					midlMK.tables.rollFrameWidth,
					midlMK.tables.rollFrameHeight
					);
			game.bufferGraphics.drawImage(rollingDieImage,
					offsetX+midlMK.tables.threeXPositions[1],
					offsetY+midlMK.tables.threeYPositions[1][step]-(midlMK.tables.rollFrameHeight)*step,
					Graphics.TOP|Graphics.LEFT);
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.threeXPositions[2],
					offsetY+midlMK.tables.threeYPositions[2][step],
					midlMK.tables.rollFrameWidth,
					midlMK.tables.rollFrameHeight
					);
			game.bufferGraphics.drawImage(rollingDieImage,
					offsetX+midlMK.tables.threeXPositions[2],
					offsetY+midlMK.tables.threeYPositions[2][step]-(midlMK.tables.rollFrameHeight)*step,
					Graphics.TOP|Graphics.LEFT);			
		}else{
			// final faces: picked from a 3-column sprite sheet by value
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.threeXPositions[0],
					offsetY+midlMK.tables.threeYPositions[0][step],
					midlMK.tables.faceWidth,
					midlMK.tables.faceHeight
					);
			// The sheet column is value%3 and the row is value/3. For example, value 4 shifts the
			// sheet left one face width and up one face height.
			game.bufferGraphics.drawImage(diceImage,
					offsetX+midlMK.tables.threeXPositions[0]-(values[0]%3)*midlMK.tables.faceWidth,
					offsetY+midlMK.tables.threeYPositions[0][step]-(values[0]/3)*midlMK.tables.faceHeight,
					Graphics.TOP|Graphics.LEFT);
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.threeXPositions[1],
					offsetY+midlMK.tables.threeYPositions[1][step],
					midlMK.tables.faceWidth,
					midlMK.tables.faceHeight
					);
			game.bufferGraphics.drawImage(diceImage,
					offsetX+midlMK.tables.threeXPositions[1]-(values[1]%3)*midlMK.tables.faceWidth,
					offsetY+midlMK.tables.threeYPositions[1][step]-(values[1]/3)*midlMK.tables.faceHeight,
					Graphics.TOP|Graphics.LEFT);
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.threeXPositions[2],
					offsetY+midlMK.tables.threeYPositions[2][step],
					midlMK.tables.faceWidth,
					midlMK.tables.faceHeight
					);
			game.bufferGraphics.drawImage(diceImage,
					offsetX+midlMK.tables.threeXPositions[2]-(values[2]%3)*midlMK.tables.faceWidth,
					offsetY+midlMK.tables.threeYPositions[2][step]-(values[2]/3)*midlMK.tables.faceHeight,
					Graphics.TOP|Graphics.LEFT);			
		}
	}
	
	public void showResult(){
		// Three faces of 0..5 sum to 0..15, and a sum at or past the record count falls back to
		// record 0. For example, faces 2, 4 and 5 give 11, which with 11 records becomes 0.
		int n=values[0]+values[1]+values[2];
		if(n>=records.getRecordCount()){
			n=0;
		}
		short[] result=records.getRecord(n);
		// The result page returns to parent, not to this canvas, and state 3 then makes keyPressed
		// ignore any further key.
		display.setCurrent(new TextPage(result, "/i/resback.png", -1, -1, parent, game));
		state=3;
	}
	
	protected void keyPressed(int code){
		// The game action is discarded, so any key starts a roll.
		this.getGameAction(code);
		// Only the idle state starts a roll; presses during a roll or after the result do nothing.
		if(state==0){
			state=1;
			roller.startThread();
			return;
		}
	}
	
	class DiceRoller implements Runnable{
		public boolean idle=true;
		/**
		 * Thread for the current roll; run sleeps through it.
		 */
		private volatile Thread worker=null;
		private DiceCanvas owner;
		Random random=new Random();
		public DiceRoller(){
		}
		/**
		 * Starts a thread only while idle is true, and run clears idle as soon as it begins.
		 */
		public synchronized void startThread(){
			if(idle){
				worker=new Thread(this);
				worker.start();
			}
		}
		public void setOwner(DiceCanvas owner){
			this.owner=owner;
		}
		/**
		 * Clears the worker and marks the roller idle, so that startThread can start again.
		 */
		public void reset(){
			this.worker=null;
			idle=true;
		}
		public void run(){
			// Cleared before the monitor is taken, so startThread refuses a second thread once
			// this one is running.
			idle=false;
			int n;
			synchronized(this){
				if(owner.state==1){
					// nextInt()>>>1 drops the sign, so %6 gives each face 0..5 alike.
					n=(random.nextInt()>>>1)%6;
					owner.values[0]=n<0?((-1)*n):n;
					n=(random.nextInt()>>>1)%6;
					owner.values[1]=n<0?((-1)*n):n;
					n=(random.nextInt()>>>1)%6;
					owner.values[2]=n<0?((-1)*n):n;
					// From step 0 this loop runs three times. Steps 1 and 2 draw strip frames and
					// step 3 draws the faces, and each is followed by a 50 ms pause, about 150 ms
					// in all.
					while(owner.step<3){
						owner.step++;
						owner.drawDice();
						owner.repaint();
						// Makes each frame reach the screen before the pause.
						owner.serviceRepaints();
						try{
							worker.sleep(50);
						}catch(InterruptedException e){
							/*do nothing*/
						}

					}
					owner.state=2;
				}
				// Reached straight after the roll. After a 500 ms pause the roller is marked idle,
				// and then the result page opens.
				if(owner.state==2){
					try{
						worker.sleep(500);
					}catch(InterruptedException e){}
					idle=true;
					owner.showResult();
				}
			}
		}
	}//DiceRoller
}
