/*
 * Shows two dice on a centred background, rolls them on any key in state 0, and opens a result
 * text page picked by the sum of the faces. Drawing goes into the game's shared buffer through
 * drawDice, and paint copies that buffer to the screen. A TwoDiceRoller thread picks both faces,
 * runs the animation to step 3, sets state 2, waits, and calls openResult. A sum of 10 sets the
 * canvas back to state 0 and step 0 and makes the result page return here, so the dice can be
 * thrown again; other sums return to parent.
 */
package ru.zennovia.dice;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class TwoDiceCanvas extends BaseCanvas {

	int offsetX,offsetY;
	/**
	 * Animation frame. run raises it to 3, and only the sum-10 branch of openResult sets it back
	 * to 0.
	 */
	public int step=0;
	boolean firstPaint=true;
	
	Image background;
	Image diceImage;
	Image rollingDieImage;
	
	TwoDiceRoller roller=new TwoDiceRoller();
	boolean active=true;
	
	midlMK game;
	/**
	 * State 2 stays after any result other than sum 10, so later key presses do nothing.
	 */
	public int state=0;//0 - idle, 1 - rolling, 2 - rolled
	
	Displayable parent;
	
	/**
	 * Face indices 0..5 for the two dice, drawn only at step 3.
	 */
	public int[] values={5,5};
	
	/**
	 * Result texts indexed by the sum of two faces, 0..10.
	 */
	ResourceReader records;
	
	public TwoDiceCanvas(midlMK game, Displayable parent){
		super(game);
		records=new ResourceReader("/i/kos2");
		this.parent=parent;
		System.gc();
		try{
			Thread.currentThread().sleep(10);
		}catch (Exception e){};
		this.game=game;
		roller.setOwner(this);
		// Made only when no canvas has made the shared buffer yet.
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
		// At least one record is needed, because openResult falls back to record 0.
		if(records.getRecordCount()<1){
			midlMK.quit();
			return;			
		}
		// Centres the background; for example, a 320-high screen and a 200-high background give
		// offsetY (320-200)/2 = 60.
		offsetX=(screenWidth-background.getWidth())/2;
		offsetY=(screenHeight-background.getHeight())/2;
		game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		game.bufferGraphics.drawImage(background, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
		drawDice();
	}
	
	protected void paint(Graphics g){
		drawBackground(g);
		// openResult sets firstPaint again, so the dice are redrawn into the buffer when this
		// canvas is shown after a sum-10 result.
		if(firstPaint){
			drawDice();
			g.setColor(0x4E62);
			g.fillRect(0, 0, screenWidth, screenHeight);
			firstPaint=false;
		}

		game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(game.buffer, 0, 0, g.TOP|g.LEFT);
	}
	
	protected void onSizeChanged(int w,int h){
		// Sized from screenWidth and screenHeight rather than w and h, and it replaces the shared
		// buffer, so everything is redrawn into it.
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
	 * Synchronized so that the roller thread and a resize don't interleave clip and draw calls on
	 * the buffer graphics.
	 */
	public synchronized void drawDice(){
		game.bufferGraphics.setClip(0,0,screenWidth,screenHeight);
		game.bufferGraphics.drawImage(background, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
		// step runs 0..3, so each yPositions row needs indices 0..3. Below 3 a strip frame is
		// drawn, and at 3 the final faces are drawn.
		if(step<3){
			// rolling animation: frame "step" of the strip, clipped to the die cell
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.xPositions[0],
					offsetY+midlMK.tables.yPositions[0][step],
					midlMK.tables.rollFrameWidth,
					midlMK.tables.rollFrameHeight
					);
			// Moving the strip up by rollFrameHeight*step puts frame step inside the clip.
			game.bufferGraphics.drawImage(rollingDieImage,
					offsetX+midlMK.tables.xPositions[0],
					offsetY+midlMK.tables.yPositions[0][step]-(midlMK.tables.rollFrameHeight)*step,
					Graphics.TOP|Graphics.LEFT);
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.xPositions[1],
					offsetY+midlMK.tables.yPositions[1][step],
					midlMK.tables.rollFrameWidth,
					midlMK.tables.rollFrameHeight
					);
			game.bufferGraphics.drawImage(rollingDieImage,
					offsetX+midlMK.tables.xPositions[1],
					offsetY+midlMK.tables.yPositions[1][step]-(midlMK.tables.rollFrameHeight)*step,
					Graphics.TOP|Graphics.LEFT);
		}else{
			// final faces: picked from a 3-column sprite sheet by value
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.xPositions[0],
					offsetY+midlMK.tables.yPositions[0][step],
					midlMK.tables.faceWidth,
					midlMK.tables.faceHeight
					);
			// The sheet column is value%3 and the row is value/3. For example, value 5 shifts the
			// sheet left two face widths and up one face height.
			game.bufferGraphics.drawImage(diceImage,
					offsetX+midlMK.tables.xPositions[0]-(values[0]%3)*midlMK.tables.faceWidth,
					offsetY+midlMK.tables.yPositions[0][step]-(values[0]/3)*midlMK.tables.faceHeight,
					Graphics.TOP|Graphics.LEFT);
			game.bufferGraphics.setClip(
					offsetX+midlMK.tables.xPositions[1],
					offsetY+midlMK.tables.yPositions[1][step],
					midlMK.tables.faceWidth,
					midlMK.tables.faceHeight
					);
			game.bufferGraphics.drawImage(diceImage,
					offsetX+midlMK.tables.xPositions[1]-(values[1]%3)*midlMK.tables.faceWidth,
					offsetY+midlMK.tables.yPositions[1][step]-(values[1]/3)*midlMK.tables.faceHeight,
					Graphics.TOP|Graphics.LEFT);
		}
	}
	
	public void openResult(){
		// Two faces sum to 0..10, and a sum at or past the record count uses record 0. For
		// example, faces 4 and 5 give 9.
		int n=values[0]+values[1];
		if(n>=records.getRecordCount()){
			n=0;
		}
		short[] result=records.getRecord(n);
		// Sum 10 (both faces 5) resets state, step and firstPaint before the page opens. The page
		// returns to this canvas, so a key press rolls again from the first strip frame.
		if(n==10){// остаемся в режиме перекидывания костей, после этого результата
			state=0;
			firstPaint=true;
			step=0;
			display.setCurrent(new TextPage(result, "/i/resback.png", -1, -1, this, game));
		}else{
			display.setCurrent(new TextPage(result, "/i/resback.png", -1, -1, parent, game));
		}
	}
	
	protected void keyPressed(int code){
		// Any key rolls; the game action is ignored.
		this.getGameAction(code);
		if(state==0){
			state=1;
			roller.startThread();
			return;
		}
	}
	
	class TwoDiceRoller implements Runnable{
		public boolean idle=true;
		private volatile Thread worker=null;
		private TwoDiceCanvas owner;
		Random random=new Random();
		public TwoDiceRoller(){
		}
		public synchronized void startThread(){
			if(idle){
				worker=new Thread(this);
				worker.start();
			}
		}
		public void setOwner(TwoDiceCanvas owner){
			this.owner=owner;
		}
		public void reset(){
			this.worker=null;
			idle=true;
		}
		public void run(){
			// Cleared before the monitor is taken, so startThread refuses a second roll while this
			// one runs.
			idle=false;
			int n;
			synchronized(this){
				if(owner.state==1){
					// nextInt()>>>1 drops the sign, so %6 gives each face 0..5 alike.
					n=(random.nextInt()>>>1)%6;
					owner.values[0]=n<0?((-1)*n):n;
					n=(random.nextInt()>>>1)%6;
					owner.values[1]=n<0?((-1)*n):n;
					// Three passes from step 0, 50 ms apart: two strip frames, then the faces at
					// step 3.
					while(owner.step<3){
						owner.step++;
						owner.drawDice();
						owner.repaint();
						owner.serviceRepaints();
						try{
							worker.sleep(50);
						}catch(InterruptedException e){
							/*do nothing*/
						}

					}
					owner.state=2;
				}
				if(owner.state==2){
					try{
						worker.sleep(500);
					}catch(InterruptedException e){}
					// Set before openResult, so that after a sum-10 reset the next key press can
					// start a new thread.
					idle=true;
					owner.openResult();
				}
			}
		}
	}//TwoDiceRoller
}
