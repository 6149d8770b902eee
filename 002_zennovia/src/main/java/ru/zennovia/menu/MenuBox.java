/*
 * Renders a vertical menu into its own mutable image, which callers read through the public image
 * field. It draws a filled box with a one-pixel border, then each entry centred horizontally and
 * clipped to its row. Each entry is cut from a sprite: strip indices[row] for the selected entry,
 * and centerOffset strips further down for the others. The constructor sizes the box from the
 * entries and draws it; selectNext and selectPrevious wrap the selection and redraw.
 */
package ru.zennovia.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuBox {
    private byte[] indices;
    private short[] widths;
    private byte centerOffset;
    private byte selectedIndex;
    private int maxWidth;
    private int totalHeight;
    private int rowHeight;
    public Image image;
    private Graphics g;

    private int backgroundColor;
    private int borderColor;

    Image sprite;

    public MenuBox(Image sprite, short[] charWidths, byte[] indices, byte centerOffset)
    {
        this.indices = indices;
        widths = charWidths;
        this.centerOffset = centerOffset;

        this.sprite = sprite;

        maxWidth = 0;
        totalHeight = 0;
        backgroundColor = 0x89FFCD;
        borderColor = 0x000000;

        // Example: three entries with rowHeight 10 and a widest entry of 157 give a 165 by 42
        // image, 157+8 wide and 3*(10+2)+6 high.
        rowHeight = sprite.getHeight()/(centerOffset*2);
        for(int rowNo=0; rowNo<this.indices.length; rowNo++)
        {
            totalHeight += rowHeight + 2;
            maxWidth = widths[this.indices[rowNo]] > maxWidth?widths[this.indices[rowNo]]:maxWidth;
        }
        maxWidth += 8;
        totalHeight += 6;

        image = Image.createImage(maxWidth, totalHeight);
        g = image.getGraphics();

        draw();
    }

    public void draw()
    {
        g.setClip( 0, 0, maxWidth, totalHeight );

        g.setColor(backgroundColor);
        g.fillRect(0, 0, maxWidth, totalHeight);

        g.setColor(borderColor);
        // The border is drawn at width-1 and height-1 so its right and bottom edges stay inside
        // the image.
        g.drawRect(0, 0, maxWidth-1, totalHeight-1);

        int currY = 3;
        for(int rowNo=0; rowNo<indices.length; rowNo++)
        {
            int currW;

            currW = widths[indices[rowNo]];
            // A 157-wide entry in a 165-wide box starts at x 4.
            int currX = (maxWidth-currW)/2;

            g.setClip( currX, currY, currW, rowHeight );

            if(selectedIndex==rowNo)
            {
                g.drawImage(sprite, currX, currY - indices[rowNo] * rowHeight, Graphics.TOP|Graphics.LEFT );
            }
            else
            {
                g.drawImage(sprite, currX, currY - (indices[rowNo]+centerOffset)*rowHeight, Graphics.TOP|Graphics.LEFT );
            }

            currY += rowHeight + 2;
        }
    }

    public void selectNext()
    {
        if(selectedIndex<indices.length-1)
            selectedIndex++;
        else
            selectedIndex = 0;
        draw();
    }

    public void selectPrevious()
    {
        if(selectedIndex>0)
            selectedIndex--;
        else
            selectedIndex = (byte)(indices.length-1);
        draw();
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }
}
