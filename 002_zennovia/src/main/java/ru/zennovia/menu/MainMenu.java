/*
 * Draws the start menu into the off-screen buffer game.buffer and copies that buffer to the screen
 * in paint. drawMenu paints the background image, then each item, by clipping to one row and
 * shifting the item sprite so the wanted strip shows in it. Up/down (or 2/8) move a wrapping
 * selection and redraw at once. Fire (or 5) drops both images, then opens GameScreen, opens the
 * help page, or shuts down. paint reloads dropped images and rebuilds the buffer only while
 * needsRedraw is set.
 */
package ru.zennovia.menu;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class MainMenu extends BaseCanvas {
    boolean needsRedraw;
    int selected, itemHeight;
    Image itemImage, backImage;
    midlMK game;
    int[] itemIndices;
    int menuX, menuY;

    public MainMenu(midlMK _game)
    {
        super(_game);

        selected = 0;
        // itemIndices[k] is the sprite strip for row k, so the three rows use strips 0, 1 and 2.
        itemIndices = new int[]{ 0, 1, 2 };
        needsRedraw = true;

        game = _game;

        // game.buffer is shared with the other screens, so it is created only when none exists
        // yet.
        if(game.buffer == null) {
            game.buffer = Image.createImage(width, height);
            game.bufferGraphics = game.buffer.getGraphics();
        }

        try
        {
            backImage = Image.createImage( "/i/menuback.png" );
            itemImage = Image.createImage( "/i/menu.png" );

        }
        catch( final IOException e )
        {
            // If an image is missing, the MIDlet shuts down and the rest of setup is skipped.
            midlMK.shutdown();
            return;
        }

        menuX = (width - backImage.getWidth())/2;
        menuY = (height - backImage.getHeight())/2;


        // The item sprite is cut into selectionOffset*2 equal strips; with selectionOffset 3, a
        // 120-pixel-high sprite gives itemHeight 20.
        itemHeight = itemImage.getHeight()/(game.layout.selectionOffset*2);
    }

    protected void paint(Graphics g) {
        if (backImage == null) {
            try {
                backImage = Image.createImage("/i/menuback.png");
                itemImage = Image.createImage("/i/menu.png");
            } catch (IOException ex) {
                midlMK.shutdown();
                return;
            }
        }

        paintBackground(g);

        // needsRedraw forces a rebuild after a resize or after returning from another screen;
        // otherwise the buffer is copied as it is.
        if (needsRedraw) {
            drawMenu();
            needsRedraw = false;
        }
        g.drawImage(game.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawMenu()
    {
        int currY = menuY + game.layout.menuYOffset;
        int currX = menuX + game.layout.menuXOffset;

        game.bufferGraphics.setClip( 0, 0, width, height );
        game.bufferGraphics.drawImage(backImage, menuX, menuY, Graphics.TOP|Graphics.LEFT );

        for (int k=0; k<itemIndices.length; k++)
        {
            int currW;

            currW = game.layout.itemWidths[itemIndices[k]];

            game.bufferGraphics.setClip( currX, currY, currW, itemHeight );

            if(selected==k)
            {
                // The selected row shows strip itemIndices[k]; for row 1 the sprite is drawn one
                // itemHeight above the row.
                game.bufferGraphics.drawImage(itemImage, currX, currY - itemIndices[k] * itemHeight, Graphics.TOP|Graphics.LEFT );
            }
            else
            {
                // Unselected rows show the strip selectionOffset further down, e.g. strip 4
                // instead of 1 when selectionOffset is 3.
                game.bufferGraphics.drawImage(itemImage, currX, currY - (itemIndices[k]+game.layout.selectionOffset)*itemHeight, Graphics.TOP|Graphics.LEFT );
            }

            currY += itemHeight;
        }
    }

    @Override
    protected void onResize(int w, int h) {
        game.buffer = Image.createImage(width, height);
        game.bufferGraphics = game.buffer.getGraphics();
        needsRedraw = true;

        // FIRE may have dropped backImage, so the layout gives its size.
        menuX = (width - game.layout.menuWidth)/2;
        menuY = (height - game.layout.menuHeight)/2;

        System.gc();
        try
        {
            Thread.currentThread().sleep(10);
        } catch (InterruptedException e) {}

        game.bufferGraphics.setClip(0, 0, width, height);
    }

    @Override
    protected void keyPressed(int keyCode) {
        int gA = getGameAction(keyCode);

        if(keyCode == Canvas.KEY_NUM2 || gA == Canvas.UP)
        {
            selected--;
            // Moving up from the first row wraps to the last one.
            if(selected<0)
            {
                selected = itemIndices.length-1;
            }

            drawMenu();
            repaint();
        }
        else if(keyCode == Canvas.KEY_NUM8 || gA == Canvas.DOWN)
        {
            selected++;
            if(selected>=itemIndices.length)
            {
                selected = 0;
            }

            drawMenu();
            repaint();
        }
        else if(keyCode == Canvas.KEY_NUM5 || gA == Canvas.FIRE)
        {
            // Both images are dropped before the next screen is built; when this canvas shows
            // again, paint reloads them, and needsRedraw makes it redraw the menu.
            backImage = null;
            itemImage = null;
            switch(selected)
            {
                case 0:
                    display.setCurrent( new GameScreen( game, this ) );
                    needsRedraw = true;
                    break;
                case 1:
                    String helpText = "КНИГА ПЕРЕМЕН\n" +
"\"Книга перемен\" охватывает и отражает весь мировой процесс, все чередования ситуаций, происходящие от взаимодействия борьбы сил света и тьмы, добра и зла, ситуаций, в которых оказывается и действует человек.\n" +
"Сосредоточьтесь и задайте мысленно Ваш вопрос. Помните, что нельзя задавать книге один и то же вопрос, даже если ответом вы не удовлетворены.";
                    display.setCurrent(new TextPageScreen(helpText, "/i/helpback.png", -1, -1, this, game));
                    needsRedraw = true;
                    break;
                case 2:
                    midlMK.shutdown();
                    break;
            }
        }
    }
}
