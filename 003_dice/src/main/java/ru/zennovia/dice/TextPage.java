/*
 * Turns text into indices of glyphs in the midlet's font image (textImage), then wraps it and
 * draws it over a centred background into the shared buffer, which paint copies to the screen. The
 * String constructor converts and range-checks characters, while the short[] constructor uses the
 * codes as given. layoutText redraws the whole page each time, skipping the first pageIndex
 * wrapped lines. keyPressed changes pageIndex and lays out again, or leaves for returnScreen.
 */
package ru.zennovia.dice;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

/**
 * Renders glyph-index text from the font image into the shared buffer. pageIndex is the number
 * of wrapped lines scrolled past.
 */
public class TextPage extends BaseCanvas {
	/**
	 * Code 1 acts as a space and 156 as a line break; both are skipped at the start of a line.
	 */
	private short[] charCodes;
	private int pageIndex;
	private int textLength;
	public boolean done;
	boolean needsRedraw;
	/**
	 * Set only when drawing stops because rows reached maxY, which is what allows scrolling down.
	 */
	boolean atEnd;
	int topMargin;
	/**
	 * Rows are clipped at this y; the default leaves one row plus 2 px, for example 320 - 16 - 2 =
	 * 302.
	 */
	int maxY;
	midlMK midlet;
	Image bgImage;
	Displayable returnScreen;

	public TextPage(
			String text, String backImage, int textMargin, int textMaxY, Displayable returnDisplayable, midlMK parent) {
		super(parent);
		this.needsRedraw = true;
		this.done = false;
		this.midlet = parent;
		this.returnScreen = returnDisplayable;
		if (textMargin == -1) {
			this.topMargin = 2;
		} else {
			this.topMargin = textMargin;
		}

		if (textMaxY == -1) {
			this.maxY = screenHeight - midlMK.tables.rowHeight - 2;
		} else {
			this.maxY = textMaxY;
		}

		if (this.midlet.buffer == null) {
			this.midlet.buffer = Image.createImage(screenWidth, screenHeight);
			this.midlet.bufferGraphics = this.midlet.buffer.getGraphics();
		}

		try {
			this.bgImage = Image.createImage(backImage);
		} catch (IOException e) {
			// The page switches to returnScreen, but construction goes on with bgImage left null.
			display.setCurrent(this.returnScreen);
		}

		this.pageIndex = 0;
		this.textLength = text.length();
		this.charCodes = new short[this.textLength];

		// map characters to glyph indices of the font image
		int i;
		for (i = 0; i < this.textLength; ++i) {
			char c = text.charAt(i);
			// Characters with bit 0x400 set are shifted by 948, so U+0410 (1040) becomes 92; other
			// characters are shifted by 31, so a space becomes 1, '0' 17 and 'A' 34. Any result
			// outside 1..156 is forced to 1.
			if ((c & 1024) != 0) {
				this.charCodes[i] = (short) (c - 948);
			} else if (c == '\n') {
				this.charCodes[i] = 156;
			} else {
				this.charCodes[i] = (short) (c - 31);
			}

			if (this.charCodes[i] < 1 || this.charCodes[i] > 156) {
				this.charCodes[i] = 1;
			}
		}

		this.layoutText();
	}

	public TextPage(
			short[] charCodes, String backImage, int textMargin, int textMaxY, Displayable returnDisplayable, midlMK parent) {
		super(parent);
		this.needsRedraw = true;
		this.done = false;
		this.midlet = parent;
		this.returnScreen = returnDisplayable;
		if (textMargin == -1) {
			this.topMargin = 2;
		} else {
			this.topMargin = textMargin;
		}

		if (textMaxY == -1) {
			this.maxY = screenHeight - midlMK.tables.rowHeight - 2;
		} else {
			this.maxY = textMaxY;
		}

		if (this.midlet.buffer == null) {
			this.midlet.buffer = Image.createImage(screenWidth, screenHeight);
			this.midlet.bufferGraphics = this.midlet.buffer.getGraphics();
		}

		try {
			this.bgImage = Image.createImage(backImage);
		} catch (IOException e) {
			display.setCurrent(this.returnScreen);
		}

		this.pageIndex = 0;
		this.textLength = charCodes.length;
		// These codes are not range-checked, so each must be at least 1 and index cellOffsets.
		this.charCodes = charCodes;
		this.layoutText();
	}

	protected void paint(Graphics g) {
		drawBackground(g);
		g.drawImage(this.midlet.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void onSizeChanged(int w, int h) {
		this.midlet.buffer = Image.createImage(screenWidth, screenHeight);
		this.midlet.bufferGraphics = this.midlet.buffer.getGraphics();
		// Lays out again at the current pageIndex, because the new buffer starts empty.
		this.layoutText();
	}

	private void layoutText() {
		int curX = 2;
		int curY = this.topMargin;
		int pos = 0;
		int currentLine = 0;

		this.midlet.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		// A background that failed to load is left out; the text is still laid out.
		if (this.bgImage != null) {
			this.midlet.bufferGraphics
					.drawImage(this.bgImage, (screenWidth - this.bgImage.getWidth()) / 2, (screenHeight - this.bgImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		this.atEnd = false;

		while (true) {
			// skip spaces and line breaks at the start of a line
			if (pos < this.textLength && (this.charCodes[pos] == 1 || this.charCodes[pos] == 156)) {
				++pos;
				continue;
			}

			if (pos >= this.textLength) {
				return;
			}

			int lineStart = pos;
			// Starts at 2 to match the left margin given by curX.
			int linePxLen = 2;
			int breakOffset = -1;

			while (true) {
				// Codes below 17 and from 27 to 33 (space and the punctuation around the digits)
				// allow a break, and the line then ends just before that character.
				if (this.charCodes[pos] < 17 || this.charCodes[pos] > 26 && this.charCodes[pos] < 34) {
					breakOffset = pos - 1;
				}

				if (this.charCodes[pos] == 156) {
					breakOffset = pos;
					break;
				}

				// cellOffsets holds the right edge of each glyph within its font row. The width is
				// the difference from the previous entry, or the entry itself where the edges
				// restart at a new row: previous 40 and current 6 give a width of 6.
				int charWidth = midlMK.tables.cellOffsets[this.charCodes[pos]] > midlMK.tables.cellOffsets[this.charCodes[pos]
						- 1]
								? midlMK.tables.cellOffsets[this.charCodes[pos]] - midlMK.tables.cellOffsets[this.charCodes[pos] - 1]
								: midlMK.tables.cellOffsets[this.charCodes[pos]];
				linePxLen += charWidth;
				// On overflow the line ends at the last break point, or just before the current
				// glyph if there is none.
				if (linePxLen > screenWidth - 2) {
					if (breakOffset == -1) {
						breakOffset = pos - 1;
					}
					break;
				}

				++pos;
				if (pos >= this.textLength) {
					breakOffset = pos - 1;
					break;
				}
			}

			// A break at index 0 or before ends layout.
			if (breakOffset <= 0) {
				return;
			}

			// Lines above pageIndex are measured but not drawn, which is how scrolling works.
			if (currentLine >= this.pageIndex) {
				int idx = lineStart;

				// Draws up to breakOffset but drops a space at the break and stops at a line
				// break.
				while (idx <= breakOffset
						&& idx < this.textLength
						&& (idx != breakOffset || this.charCodes[idx] != 1)
						&& this.charCodes[idx] != 156) {
					int glyphWidth = midlMK.tables.cellOffsets[this.charCodes[idx]] > midlMK.tables.cellOffsets[this.charCodes[idx] - 1]
							? midlMK.tables.cellOffsets[this.charCodes[idx]] - midlMK.tables.cellOffsets[this.charCodes[idx] - 1]
							: midlMK.tables.cellOffsets[this.charCodes[idx]];
					// Glyph g sits in font row (g - 1) / charsPerRow, and each row is rowHeight
					// pixels high.
					int srcY = (this.charCodes[idx] - 1) / midlMK.tables.charsPerRow * midlMK.tables.rowHeight;
					// The glyph's left edge in the font image is the previous right edge, or 0 for
					// the first cell of a row.
					int srcX = midlMK.tables.cellOffsets[this.charCodes[idx]] > midlMK.tables.cellOffsets[this.charCodes[idx]
							- 1]
									? midlMK.tables.cellOffsets[this.charCodes[idx] - 1]
									: 0;
					// The last row is cut at maxY: with maxY 302, curY 296 and rowHeight 16, only
					// 6 px are drawn.
					int clipHeight = curY + midlMK.tables.rowHeight > this.maxY ? this.maxY - curY : midlMK.tables.rowHeight;
					this.midlet.bufferGraphics.setClip(curX, curY, glyphWidth, clipHeight);
					// Shifts the whole font image so that cell (srcX, srcY) lands at (curX, curY)
					// inside the one-glyph clip.
					this.midlet.bufferGraphics.drawImage(this.midlet.textImage, curX - srcX, curY - srcY, Graphics.TOP | Graphics.LEFT);
					curX += glyphWidth;
					++idx;
				}

				curY += midlMK.tables.rowHeight;
				curX = 2;
				if (curY >= this.maxY) {
					this.atEnd = true;
					return;
				}
			}

			pos = breakOffset + 1;
			++currentLine;
		}

	}

	protected void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		// 2 or UP scrolls back, 8 or DOWN scrolls on, and any other key returns.
		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
			if (this.pageIndex > 0) {
				--this.pageIndex;
				this.layoutText();
				this.repaint();
			}
		} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
			// atEnd is false once the remaining text fits above maxY, so scrolling down stops
			// there.
			if (this.atEnd) {
				++this.pageIndex;
				this.layoutText();
				this.repaint();
			}
		} else {
			display.setCurrent(this.returnScreen);
		}

	}
}
