package ru.zennovia.dice;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

/**
 * Renders glyph-index text from the font image into the shared buffer. sofs is the number of
 * wrapped lines scrolled past.
 */
public class TextPage extends BaseCanvas {
	private short[] sb;
	private int sofs;
	private int sl;
	public boolean done;
	boolean needsRedraw;
	boolean atEnd;
	int topMargin;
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
			// The default bottom leaves one line height plus 2 pixels free.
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

		this.sofs = 0;
		this.sl = text.length();
		this.sb = new short[this.sl];

		// map characters to glyph indices of the font image
		int i;
		// Glyph indices run 1..156. ASCII maps as c - 31, so a space is 1. Characters with bit
		// 1024 set map as c - 948, so 1040 becomes 92. A newline becomes 156, and anything outside
		// the range falls back to a space.
		for (i = 0; i < this.sl; ++i) {
			char c = text.charAt(i);
			if ((c & 1024) != 0) {
				this.sb[i] = (short) (c - 824 - 124);
			} else if (c == '\n') {
				this.sb[i] = (short) 156;
			} else {
				this.sb[i] = (short) (c - 31);
			}

			if (this.sb[i] < 1 || this.sb[i] > 156) {
				this.sb[i] = (short) 1;
			}
		}

		this.layoutText();
	}

	public TextPage(
			short[] sb, String backImage, int textMargin, int textMaxY, Displayable parent, midlMK parent2) {
		super(parent2);
		this.needsRedraw = true;
		this.done = false;
		this.midlet = parent2;
		this.returnScreen = parent;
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

		this.sofs = 0;
		this.sl = sb.length;
		// The record array is used as is, already in glyph indices.
		this.sb = sb;
		this.layoutText();
	}

	protected void paint(Graphics g) {
		drawBackground(g);
		g.drawImage(this.midlet.buffer, 0, 0, 20);
	}

	protected void onSizeChanged(int w, int h) {
		this.midlet.buffer = Image.createImage(screenWidth, screenHeight);
		this.midlet.bufferGraphics = this.midlet.buffer.getGraphics();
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
					.drawImage(this.bgImage, (screenWidth - this.bgImage.getWidth()) / 2, (screenHeight - this.bgImage.getHeight()) / 2, 20);
		}
		this.atEnd = false;

		while (true) {
			// skip spaces and line breaks at the start of a line
			if (pos < this.sl && (this.sb[pos] == 1 || this.sb[pos] == 156)) {
				++pos;
				continue;
			}

			if (pos >= this.sl) {
				return;
			}

			int lineStart = pos;
			int linePxLen = 2;
			int breakOffset = -1;

			while (true) {
				// Spaces and the ASCII punctuation ranges mark a break point just before this
				// glyph.
				if (this.sb[pos] < 17 || this.sb[pos] > 26 && this.sb[pos] < 34) {
					breakOffset = pos - 1;
				}

				if (this.sb[pos] == 156) {
					breakOffset = pos;
					break;
				}

				// cellOffsets holds cumulative right edges within a font row. A value that does
				// not increase marks the start of a row, where the width is the offset itself.
				int charWidth = midlMK.tables.cellOffsets[this.sb[pos]] > midlMK.tables.cellOffsets[this.sb[pos]
						- 1]
								? midlMK.tables.cellOffsets[this.sb[pos]] - midlMK.tables.cellOffsets[this.sb[pos] - 1]
								: midlMK.tables.cellOffsets[this.sb[pos]];
				linePxLen += charWidth;
				if (linePxLen > screenWidth - 2) {
					if (breakOffset == -1) {
						breakOffset = pos - 1;
					}
					break;
				}

				++pos;
				if (pos >= this.sl) {
					breakOffset = pos - 1;
					break;
				}
			}

			// A break at or before index 0 ends layout.
			if (breakOffset <= 0) {
				return;
			}

			// Lines above sofs are measured but not drawn, which is how scrolling works.
			if (currentLine >= this.sofs) {
				int lineLen = lineStart;

				while (lineLen <= breakOffset
						&& lineLen < this.sl
						&& (lineLen != breakOffset || this.sb[lineLen] != 1)
						&& this.sb[lineLen] != 156) {
					int currentOffset = midlMK.tables.cellOffsets[this.sb[lineLen]] > midlMK.tables.cellOffsets[this.sb[lineLen] - 1]
							? midlMK.tables.cellOffsets[this.sb[lineLen]] - midlMK.tables.cellOffsets[this.sb[lineLen] - 1]
							: midlMK.tables.cellOffsets[this.sb[lineLen]];
					// Glyph g sits in font row (g - 1) / charsPerRow, and each row is rowHeight
					// pixels high.
					int height = (this.sb[lineLen] - 1) / midlMK.tables.charsPerRow * midlMK.tables.rowHeight;
					int offset = midlMK.tables.cellOffsets[this.sb[lineLen]] > midlMK.tables.cellOffsets[this.sb[lineLen]
							- 1]
									? midlMK.tables.cellOffsets[this.sb[lineLen] - 1]
									: 0;
					// The last line is clipped so it does not draw below maxY.
					int bLen = curY + midlMK.tables.rowHeight > this.maxY ? this.maxY - curY : midlMK.tables.rowHeight;
					this.midlet.bufferGraphics.setClip(curX, curY, currentOffset, bLen);
					this.midlet.bufferGraphics.drawImage(this.midlet.textImage, curX - offset, curY - height, 20);
					curX += currentOffset;
					++lineLen;
				}

				curY += midlMK.tables.rowHeight;
				curX = 2;
				// atEnd marks text that ran past maxY, and only then is scrolling down allowed.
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
		int keyCodeI = this.getGameAction(keyCode);
		// Key codes 50 and 56 are the '2' and '8' keys, and game actions 1 and 6 are UP and DOWN.
		// Any other key returns.
		if (keyCode == 50 || keyCodeI == 1) {
			if (this.sofs > 0) {
				--this.sofs;
				this.layoutText();
				this.repaint();
			}
		} else if (keyCode == 56 || keyCodeI == 6) {
			if (this.atEnd) {
				++this.sofs;
				this.layoutText();
				this.repaint();
			}
		} else {
			display.setCurrent(this.returnScreen);
		}

	}
}
