/*
 * Runs a coin-toss game on a canvas. A key press in the waiting state picks three random coin
 * faces and starts a GameLoop thread. That thread calls updateAndDraw every 20 ms, which animates
 * the coins one after another into the midlet's shared off-screen buffer, and paint copies that
 * buffer to the screen. Each round's result is the majority face, and after six rounds the results
 * pick a levels record, which is shown on a TextPageScreen.
 */
package ru.zennovia.menu;

import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class GameScreen extends BaseCanvas{

	/**
	 * Keys start a round only in STATE_TOUCH. STATE_NEXT marks a finished round and is turned back
	 * into STATE_TOUCH by the next updateAndDraw. STATE_WIN follows the sixth round.
	 */
	static final int STATE_TOUCH = 0;
	static final int STATE_RUN = 1;
	static final int STATE_NEXT = 3;	
	static final int STATE_WIN = 4;
	
	
	int offsetX;
	int offsetY;
	int frameTick=0;
	
	Image backImage;
	Image monetImage;
	Image lineImage;
	GameLoop loop = new GameLoop();
	
	boolean running = true;
	
	midlMK midlet;
	
	/**
	 * round counts finished rounds from 0 to 5, stage is the coin being animated from 0 to 2, and
	 * step is its frame from 0 to 3.
	 */
	int state=0;
	int round=0;
	int stage=0;
	int step=0;
	
	Displayable previous;
	
	/**
	 * Face of each coin for the current round, 0 or 1; it picks the column of monetImage.
	 */
	int bits[] = {0,0,0};
	
	/**
	 * Outcome of each of the six rounds, read as the bits of the level number in showLevel.
	 */
	int results[]={0,0,0,0,0,0};
	
	ResourceFile levels = new ResourceFile("/i/mon");
	
	Random random = new Random();
	
	public GameScreen(midlMK _midlet, Displayable previous) {
		super(_midlet);
		this.previous=previous;
		
		System.gc();

		try {
			Thread.currentThread().sleep(10);
		} catch (Exception e) {
		}		
		
		midlet = _midlet;
		
		loop.setGame(this);
		
		// The buffer lives on the midlet, so it is made once and reused by later screens.
		if (midlet.buffer == null){
			midlet.buffer = Image.createImage(width, height);
			midlet.bufferGraphics = midlet.buffer.getGraphics();
		}
		
		try {
			backImage = Image.createImage("/i/back.png");
			monetImage = Image.createImage("/i/monets.png");
			lineImage = Image.createImage("/i/lines.png");
			
		} catch (java.io.IOException e) {
			midlMK.shutdown();
			return;
		}		

		// With no records, showLevel would have nothing to show, so the app quits.
		if (levels.getCount()<1){
			midlMK.shutdown();
			return;
		}
		// Centers the background: a screen 240 wide and an image 200 wide give offsetX 20.
		offsetX = (width - backImage.getWidth()) / 2;
		offsetY = (height - backImage.getHeight()) / 2;
		
		
		midlet.bufferGraphics.setClip(0, 0, width,height);
		midlet.bufferGraphics.drawImage(backImage, offsetX, offsetY, Graphics.TOP
				| Graphics.LEFT);
		updateAndDraw();		
	}
	
	protected void paint(Graphics g) {
		// draw background
		paintBackground(g);
		
		// background image is missing, so reload it
		if (backImage==null){
			System.gc();
			try {
				Thread.currentThread().sleep(10);
			} catch (Exception e) {
			}
			try {
				backImage = Image.createImage("/i/monfon.png");
				
			} catch (java.io.IOException e) {
				midlMK.shutdown();
				return;
			}
			
			g.setColor(0x4E62);
			g.fillRect(0, 0, width,height);
			midlet.bufferGraphics.drawImage(backImage, offsetX, offsetY, Graphics.TOP
					| Graphics.LEFT);			
		}
		g.drawImage(midlet.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	protected void onResize(int w, int h) {
		// The buffer is replaced at the current size, so the background and coins are all redrawn
		// into it below.
		midlet.buffer = Image.createImage(width, height);
		midlet.bufferGraphics = midlet.buffer.getGraphics();
		
		offsetX = (width - backImage.getWidth()) / 2;
		offsetY = (height - backImage.getHeight()) / 2;
		
		System.gc();		
		try {
			Thread.currentThread().sleep(10);
		} catch (InterruptedException e) {
		}		
		midlet.bufferGraphics.setClip(0, 0, width,height);
		midlet.bufferGraphics.drawImage(backImage, offsetX, offsetY, Graphics.TOP
				| Graphics.LEFT);
		updateAndDraw();		
	}

	public synchronized void updateAndDraw (){
		// A round that ended in the previous call is reset here, so its last frame stays visible
		// through the loop's 500 ms pause.
		if (state==STATE_NEXT){
			state=STATE_TOUCH;
			stage=0;
			step=0;
		}
		if (state == STATE_RUN){
			// Each stage runs steps 0..3, and stages 0..2 run in turn. step is also used as
			// coinFrameTops[step+1], so coinFrameTops needs at least five entries.
			if (step<3){
				step++;
			}else{
				if (stage<2){
					stage++;
					step=0;
				}else{
					// Majority vote: faces 1,0,1 sum to 2 and give 1, while 0,0,1 give 0.
					results[round]=(bits[0]+bits[1]+bits[2]>1)?1:0;
					// round stays at 5 after the sixth result, so results[round] stays in range,
					// and the win is marked by state instead.
					if (round<5){
						round++;
						state=STATE_NEXT;
					}else{
						state = STATE_WIN;
					}
				}
			}
		}
		
		midlet.bufferGraphics.setClip(0, 0, width,height);
		midlet.bufferGraphics.drawImage(backImage, offsetX, offsetY, Graphics.TOP
				| Graphics.LEFT);
		
		// Finished stages are drawn at their last frame, shifted by bits times coinWidth to show
		// the settled face.
		if (stage>0){
			midlet.bufferGraphics.setClip(offsetX + midlet.layout.coinX[0],
			offsetY + midlet.layout.coinY[0][3], midlet.layout.coinWidth, midlet.layout.coinFrameTops[4]-midlet.layout.coinFrameTops[3]);
			
			midlet.bufferGraphics.drawImage(monetImage, offsetX + midlet.layout.coinX[0] - (bits[0] * midlet.layout.coinWidth),
					offsetY + midlet.layout.coinY[0][3] -  midlet.layout.coinFrameTops[3], Graphics.TOP
					| Graphics.LEFT);
			
		}
		if (stage>1){
			midlet.bufferGraphics.setClip(offsetX + midlet.layout.coinX[1],
			offsetY + midlet.layout.coinY[1][3], midlet.layout.coinWidth, midlet.layout.coinFrameTops[4]-midlet.layout.coinFrameTops[3]);
			
			midlet.bufferGraphics.drawImage(monetImage, offsetX + midlet.layout.coinX[1] - (bits[1] * midlet.layout.coinWidth),
					offsetY + midlet.layout.coinY[1][3] -  midlet.layout.coinFrameTops[3], Graphics.TOP
					| Graphics.LEFT);
		}
		
		// The clip is one frame tall, and shifting the strip up by coinFrameTops[step] puts that
		// frame at coinY[stage][step].
		midlet.bufferGraphics.setClip(offsetX + midlet.layout.coinX[stage],
				offsetY + midlet.layout.coinY[stage][step], midlet.layout.coinWidth, midlet.layout.coinFrameTops[step+1]-midlet.layout.coinFrameTops[step]);
		
		midlet.bufferGraphics.drawImage(monetImage, offsetX + midlet.layout.coinX[stage] - (bits[stage] * midlet.layout.coinWidth),
				offsetY + midlet.layout.coinY[stage][step] -  midlet.layout.coinFrameTops[step], Graphics.TOP
				| Graphics.LEFT);

		// Coins not reached yet are drawn at their first frame with no face shift.
		for (int i=stage+1; i<3;i++){
			midlet.bufferGraphics.setClip(offsetX + midlet.layout.coinX[i],
					offsetY + midlet.layout.coinY[i][0], midlet.layout.coinWidth, midlet.layout.coinFrameTops[1]);			
			midlet.bufferGraphics.drawImage(monetImage, offsetX + midlet.layout.coinX[i],
					offsetY + midlet.layout.coinY[i][0], Graphics.TOP
					| Graphics.LEFT);
		}
		
		// Results of rounds 0..2 go in the first column and rounds 3..5 in the second. The strip
		// is shifted by lineHeight to pick the mark for 0 or 1.
		for (int i=0; i<3 && i<round; i++){

			midlet.bufferGraphics.setClip(offsetX + midlet.layout.lineX[0],
					offsetY + midlet.layout.lineY[i], midlet.layout.lineWidth, midlet.layout.lineHeight);
			
			midlet.bufferGraphics.drawImage(lineImage, offsetX + midlet.layout.lineX[0],
					offsetY + midlet.layout.lineY[i] - results[i] * midlet.layout.lineHeight, Graphics.TOP
							| Graphics.LEFT);
		}
		
		// On a win round stays 5, so the sixth mark (i=5) fails i<round, and the STATE_WIN test
		// lets it draw.
		for (int i=3; (i<6)&&(i<round || state==STATE_WIN); i++){

			midlet.bufferGraphics.setClip(offsetX + midlet.layout.lineX[1],
					offsetY + midlet.layout.lineY[i-3], midlet.layout.lineWidth, midlet.layout.lineHeight);
			
			midlet.bufferGraphics.drawImage(lineImage, offsetX + midlet.layout.lineX[1],
					offsetY + midlet.layout.lineY[i-3] - results[i] * midlet.layout.lineHeight, Graphics.TOP
							| Graphics.LEFT);
		}
		
	}
	
	public void showLevel(){
		monetImage=null;
		lineImage=null;
		
		// Round 0 is the lowest bit, so results {1,0,1,0,0,0} give 1+4 = 5. A number past the last
		// record falls back to record 0.
		int level = results[5]*32+results[4]*16+results[3]*8+results[2]*4+results[1]*2+results[0];
		if (level>=levels.getCount()) level=0;
		short [] levelData = levels.getRecord(level);		
		display.setCurrent(new TextPageScreen(levelData,
				"/i/resback.png", -1, -1, previous,midlet));		

	}
	
	
	protected void keyPressed(int keyCode) {
		getGameAction(keyCode);
		
		// While the loop thread still finishes a round it holds the loop's lock and waits for this
		// thread to paint, so a key then is ignored rather than wait in loop.start.
		if (state == STATE_TOUCH && loop.started){
			// start flipping
			bits[0]=random.nextInt()%2;
			// nextInt()%2 yields -1, 0 or 1, and mapping -1 to 1 leaves each face 0 or 1.
			if (bits[0]<0) bits[0]=1;
			bits[1]=random.nextInt()%2;
			if (bits[1]<0) bits[1]=1;			
			bits[2]=random.nextInt()%2;
			if (bits[2]<0) bits[2]=1;			
			// state must be STATE_RUN before the thread starts, since run loops only while it is.
			state = STATE_RUN;
			loop.start();			
		}
	}
	
	class GameLoop implements Runnable {

		public boolean started = true;
		// thread running the loop
		private volatile Thread thread = null;
		
		private GameScreen game;
		
		public GameLoop() {

		}
		

		public synchronized void start() {
			if (started) {
				thread = new Thread(this);
				thread.start();
			}
		}

		public void setGame(GameScreen screen){
			game = screen;
		}
		public void reset() {

			thread = null;
			started = true;
		}

		public void run() {
			
			// Cleared before the lock is taken, so keys are ignored until the round ends.
			started = false;
			int i = 0;
			synchronized (this) {

				while (game.state == STATE_RUN) {
					// advance the animation
					game.updateAndDraw();
					game.repaint();
					game.serviceRepaints();
					// Pause till next tick
					try {
						Thread.currentThread().sleep(20);
					} catch (InterruptedException ie) {
					}
				}
				// Keeps the final frame on screen; the next updateAndDraw either resets to
				// STATE_TOUCH or keeps STATE_WIN.
				try {
					Thread.currentThread().sleep(500);
				} catch (InterruptedException ie) {
				}	
				game.updateAndDraw();
				game.repaint();
				game.serviceRepaints();					
				// After a win, state stays STATE_WIN, so no more rounds begin on this screen.
				if (game.state == STATE_WIN){
					game.showLevel();
				}
				// All done - reset!
				started = true;
			}
		}
	}
}
