/*
 * Shows text over a centred page image, drawn glyph by glyph from the bitmap font game.textImage
 * into the off-screen buffer shared through game; paint copies that buffer to the screen. Text
 * arrives either as a String, which is converted to glyph codes, or as ready glyph codes.
 * layoutPage wraps the text from its start on every call, skips the first pageIndex wrapped lines,
 * and draws lines until pageHeight is reached. UP and DOWN move pageIndex by one and lay out
 * again; any other key returns to returnScreen.
 */
package ru.zennovia.menu;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class TextPageScreen extends BaseCanvas{
    public boolean dirty = false;
    int linesPerPage;
    int pageHeight;
    Image pageImage;
    private int pageIndex;
    private int textLength;
    private short[] charCodes;
    boolean atEnd;
    midlMK game;
    Displayable returnScreen;

    public TextPageScreen(String text, String imageURI, int maxLines, int maxHeight, Displayable returnTo, midlMK _game)
    {
        super(_game);

        game = _game;
        returnScreen = returnTo;
        // A maxLines of -1 selects 2; linesPerPage is also the y at which the first line is drawn.
        if(maxLines==-1) {
            linesPerPage = 2;
        }
        else {
            linesPerPage = maxLines;
        }
        // A maxHeight of -1 leaves one font row free at the bottom: on a 220-pixel screen with
        // rowHeight 13, pageHeight is 207.
        if(maxHeight==-1) {
            pageHeight = height -game.layout.rowHeight;
        }
        else {
            pageHeight = maxHeight;
        }

        if (game.buffer==null) {
            game.buffer = Image.createImage(width, height);
            game.bufferGraphics = game.buffer.getGraphics();
        }

        try {
            pageImage = Image.createImage(imageURI);
        } catch (IOException e) {
            display.setCurrent(returnTo);
        }

        pageIndex = 0;

        // Map characters to glyph codes; 156 marks a line break
        textLength = text.length();
        charCodes = new short[textLength];
        for(int k=0; k<textLength; k++)
        {
            final char chr = text.charAt( k );
            if( ( chr & 0x0400 ) != 0 ) {
                charCodes[k] = (short) ( chr - 948 );
            }
            else if( chr == '\n' ) {
                charCodes[k] = 0x009c;
            }
            else {
                // Other characters move down by 0x1f: a space (0x20) becomes 1 and 'A' (0x41)
                // becomes 34.
                charCodes[k] = (short)( chr -  0x001f );
            }

            // Codes outside 1..156 fall back to 1, the space code, so they act as break points and
            // are skipped at line starts.
            if( ( charCodes[k] < 1 ) || ( charCodes[k] > 0x009c ) ) {
                charCodes[k] = 0x0001;
            }
        }

        layoutPage();
    }

    /**
     * The array is stored, not copied, and its codes are used as table indices without checks, so
     * each must lie between 1 and 156.
     */
    public TextPageScreen(short[] charCodes, String imageURI, int maxLines, int maxHeight, Displayable returnTo, midlMK _game)
    {
        super(_game);

        game = _game;
        returnScreen = returnTo;
        if(maxLines==-1) {
            linesPerPage = 2;
        }
        else {
            linesPerPage = maxLines;
        }
        if(maxHeight==-1) {
            pageHeight = height -game.layout.rowHeight;
        }
        else {
            pageHeight = maxHeight;
        }

        if (game.buffer==null) {
            game.buffer = Image.createImage(width, height);
            game.bufferGraphics = game.buffer.getGraphics();
        }

        try {
            pageImage = Image.createImage(imageURI);
        } catch (IOException e) {
            display.setCurrent(returnTo);
        }

        pageIndex = 0;

        textLength = charCodes.length;
        this.charCodes = charCodes;

        layoutPage();
    }

    @Override
    protected void paint(Graphics g) {
        paintBackground(g);
        g.drawImage(game.buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    @Override
    protected void onResize(int w, int h) {
        game.buffer = Image.createImage(width, height);
        game.bufferGraphics = game.buffer.getGraphics();
        layoutPage();
    }

    private void layoutPage()
    {
        int row = linesPerPage;
        int col = 2;
        int startAt = 0;
        int currLine = 0;
        int lastSpc = -1;
        int maxCharWidth = 0;

        game.bufferGraphics.setClip(0, 0, width, height);
        // A page image that failed to load is left out; the text is still laid out.
        if (pageImage != null) {
            game.bufferGraphics.drawImage(pageImage, (width-pageImage.getWidth()) /2, (height-pageImage.getHeight()) /2, Graphics.TOP|Graphics.LEFT);
        }
        atEnd=false;

        while(true)
        {
            // Spaces and line breaks at the start of a line are dropped, so blank lines collapse.
            while(startAt<textLength && (charCodes[startAt]==1 || charCodes[startAt]==156))
            {
                startAt++;
            }
            if(startAt>=textLength)
                return;

            /* Make a line and display it */

            int charNo = startAt;
            int currWidth = 2;
            int endAt=-1;

            // Find last space in this "line"
            while(true)
            {
                // Codes below 0x11 or from 0x1b to 0x21, space included, are break points; each
                // one seen moves endAt to the character before it.
                if(charCodes[charNo]<0x11 || (charCodes[charNo]>0x1a && charCodes[charNo]<0x22)) {
                    endAt = charNo-1;
                }
                if(charCodes[charNo]==156)
                {
                    endAt = charNo;
                    break;
                }
                else {
                    // Glyph width comes from the cumulative table: the difference from the
                    // previous entry, or the entry itself where a new font row starts.
                    currWidth += game.layout.charWidths[charCodes[charNo]]>game.layout.charWidths[charCodes[charNo]-1]?game.layout.charWidths[charCodes[charNo]]-game.layout.charWidths[charCodes[charNo]-1]:game.layout.charWidths[charCodes[charNo]];
                }
                // Past width-2, the line ends at the last break point, or mid-word just before the
                // overflowing glyph when there was none.
                if(currWidth >width-2) {
                    if(endAt==-1) {
                        endAt=charNo-1;
                    }
                    break;
                }

                charNo++;
                if(charNo>=textLength)
                {
                    endAt = charNo-1;
                    break;
                }
            }

            if(endAt<=0) {
                return;
            }

            // Lines before pageIndex are measured but not drawn, so pageIndex counts wrapped
            // lines, not pages.
            if(currLine>=pageIndex)
            {
                for(int idx=startAt; idx<=endAt; idx++)
                {
                    // Drawing stops at the text end, at a line break, or at a trailing space at
                    // endAt.
                    if(idx>=textLength||(idx==endAt&&charCodes[idx]==1)||charCodes[idx]==156) {
                        break;
                    }
                    int currCharWidth = game.layout.charWidths[charCodes[idx]]>game.layout.charWidths[charCodes[idx]-1]?game.layout.charWidths[charCodes[idx]]-game.layout.charWidths[charCodes[idx]-1]:game.layout.charWidths[charCodes[idx]];

                    int sX, sY, sW, sH;
                    // The source glyph sits in font row (code-1)/13 at x sX; code 14, for example,
                    // is taken from y 13, x 0.
                    sY = (charCodes[idx]-1) /game.layout.charsPerRow*game.layout.rowHeight;

                    sX = (game.layout.charWidths[charCodes[idx]]>game.layout.charWidths[charCodes[idx]-1])?game.layout.charWidths[charCodes[idx]-1]:0;
                    sW = currCharWidth;

                    // The last line is cut at pageHeight: at row 200 with pageHeight 207, only 7
                    // pixels of the glyph show.
                    sH = (row+game.layout.rowHeight>pageHeight)?pageHeight-row:game.layout.rowHeight;

                    game.bufferGraphics.setClip(col, row, sW, sH);
                    game.bufferGraphics.drawImage(game.textImage, col-sX, row-sY, Graphics.LEFT|Graphics.TOP);
                    col += currCharWidth;
                }
                row += game.layout.rowHeight;
                col = 2;

                // atEnd is set only when the page fills, and only then does DOWN scroll further.
                if(row >= pageHeight)
                { atEnd=true;
                    return;}
            }

            // The next line starts after endAt; a space there is skipped by the loop above.
            startAt = endAt+1;
            currLine++;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int gA = getGameAction(keyCode);

        if(keyCode == Canvas.KEY_NUM2 || gA == Canvas.UP)
        {
            if(pageIndex>0)
            {
                pageIndex--;
            }
            else {
                // At the top, UP does nothing and no repaint happens.
                return;
            }
            layoutPage();
            repaint();
        }
        else if(keyCode == Canvas.KEY_NUM8 || gA == Canvas.DOWN)
        {
            if(atEnd)
            {
                pageIndex++;
                layoutPage();
                repaint();
            }
        }
        else {
            display.setCurrent(returnScreen );
        }
    }
}
