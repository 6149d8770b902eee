/*
 * Shows a centred vertical menu of four rows and runs the chosen entry. Each row is cut from one
 * of two stacked sprite sheets, normal or highlighted, and drawn into an off-screen buffer kept on
 * the midlet. paint only copies that buffer to the screen, rebuilding it first when needsRedraw is
 * set. Up and down keys wrap the selection and redraw at once. Fire starts one of three readings,
 * each as a TextPage followed by its game screen, or quits.
 */
package ru.zennovia.dice;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.BaseCanvas;

public class MenuCanvas extends BaseCanvas {

    midlMK midlet;
    Image normalImage, selectedImage;
    /**
     * A row position in itemOrder (0 to 3), not an item id; the switch in keyPressed maps this
     * position to an action.
     */
    int selectedIndex = 0;
    /**
     * Maps each screen row to its strip in the sprite sheets and to its buttonWidths entry; here
     * every row shows its own strip.
     */
    int[] itemOrder = {0, 1, 2, 3};
    boolean needsRedraw = true;
    int itemHeight;
    int offsetX, offsetY;

    public MenuCanvas(midlMK midlet) {
        super(midlet);
        this.midlet = midlet;

        // The buffer is created only when the midlet has none yet, so an existing one is reused.
        if (this.midlet.buffer == null) {
            this.midlet.buffer = Image.createImage(screenWidth, screenHeight);
            this.midlet.bufferGraphics = this.midlet.buffer.getGraphics();
        }

        try {
            this.normalImage = Image.createImage("/i/menun.png");
            this.selectedImage = Image.createImage("/i/menus.png");

        } catch (IOException ex) {
            // On a failed load the constructor stops here, so offsets and itemHeight keep their
            // default of zero.
            midlMK.quit();
            return;
        }
        offsetX = (screenWidth - midlMK.tables.panelWidth) / 2;
        offsetY = (screenHeight - midlMK.tables.panelHeight) / 2;
        // Integer division gives one row's strip height; for example, a 240-pixel sheet with 4
        // items gives 60.
        itemHeight = normalImage.getHeight() / midlMK.tables.itemCount;}

    protected void paint(Graphics g) {
        // The images are set to null when an entry is chosen, so the first paint after returning
        // to the menu loads them again.
        if (selectedImage == null) {
            try {
                this.normalImage = Image.createImage("/i/menun.png");
                this.selectedImage = Image.createImage("/i/menus.png");

            } catch (IOException ex) {
                midlMK.quit();
                return;
            }
        }

        drawBackground(g);
        // The buffer is rebuilt only when flagged; otherwise its last contents are shown as they
        // are.
        if (needsRedraw) {
            drawMenu();
            needsRedraw = false;
        }

        // Draw buffer content
        g.drawImage(midlet.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);}

    private void drawMenu() {
        // Draw background
        midlet.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        midlet.bufferGraphics.setColor(0, 162, 144);
        midlet.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

        int currentX = offsetX + midlMK.tables.originX;
        // The rows share one x and stack downward from this y, one itemHeight apart.
        int currentY = offsetY + midlMK.tables.contentTop;
        short itemWidth;

        for (int i = 0; i < itemOrder.length; i++) {
            itemWidth = midlMK.tables.buttonWidths[itemOrder[i]];

            // Draw each item using the actual item index
            midlet.bufferGraphics.setClip(currentX, currentY, itemWidth, itemHeight);

            // Compares the row position, so the highlight follows the row rather than the item id.
            if (selectedIndex == i) {
                // Selected item: draw highlight image offset by item's actual index position
                midlet.bufferGraphics.drawImage(selectedImage, currentX, currentY - (itemOrder[i] * itemHeight),
                        Graphics.TOP | Graphics.LEFT);
            } else {
                // Non-selected item: draw normal image offset by item's actual index position
                midlet.bufferGraphics.drawImage(normalImage, currentX, currentY - (itemOrder[i] * itemHeight),
                        Graphics.TOP | Graphics.LEFT);
            }

            currentY += itemHeight;
        }
    }

    protected void onSizeChanged(int w, int h) {
        // Create a new buffer for the updated canvas size
        midlet.buffer = Image.createImage(screenWidth, screenHeight);
        midlet.bufferGraphics = midlet.buffer.getGraphics();
        // The new buffer is blank, so the next paint must draw the menu into it; the offsets are
        // recomputed to keep the panel centred.
        needsRedraw = true;
        offsetX = (screenWidth - midlMK.tables.panelWidth) / 2;
        offsetY = (screenHeight - midlMK.tables.panelHeight) / 2;

        // Free old buffer and prompt garbage collection
        System.gc();
        try {
            // A short pause after the collection request; an interruption is ignored.
            Thread.currentThread().sleep(10);
        } catch (InterruptedException ex) {
        }
        // Clip the new buffer to the canvas area
        midlet.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Both the numeric key and the UP game action are accepted, so phones without a joystick
        // can use the menu.
        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            // Move selection up
            selectedIndex--;
            // Wraps from the first row to the last.
            if (selectedIndex < 0) {
                selectedIndex = itemOrder.length - 1;
            }
            // Draws into the buffer directly, then repaint only copies it, since needsRedraw stays
            // false.
            drawMenu();
            this.repaint();
        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            // Move selection down
            selectedIndex++;
            if (selectedIndex >= itemOrder.length) {
                selectedIndex = 0;
            }
            drawMenu();
            this.repaint();
        } else if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
            // Execute action for the selected menu item
            normalImage = null;
            selectedImage = null;
            System.gc(); // Free old resources

            switch (selectedIndex) {
                // Each reading builds its game screen now and passes it, with this menu, to the
                // TextPage that shows the intro text first.
                case 0:
                    // Two-dice reading: intro text, then RollScreen
                    display.setCurrent(new TextPage(
                            "Это гадание, широко применяемое в Европе, носит название ''Окно в будущее''. " +
                            "Комбинация из 2-х кубиков намекнет Вам на то, что Вас ожидает впереди. " +
                            "Для броска нажмите любую кнопку и ждите результата гадания. Но, какой бы жребий не бросила Вам судьба, " +
                            "знайте, все в Ваших руках. Желаем Вам успехов и правильных решений. Вперед.",
                            "/i/resback.png", -1, -1, new RollScreen(midlet, this), midlet
                    ));
                    // Makes the next paint of the menu rebuild the buffer from scratch.
                    needsRedraw = true;
                    break;
                case 1:
                    // Love reading with two dice: intro text, then TwoDiceCanvas
                    display.setCurrent(new TextPage(
                            "Каждому из нас хочется узнать, что же уготовлено нам судьбой. " +
                            "А если это касается такой темы как любовь, в таком случае удержаться просто невозможно. " +
                            "Действительно, большинство гаданий, так или иначе, связаны с любовной тематикой. " +
                            "В предлагаемом Вам способе гадания на желаемую любовь, 2 кости расскажут в стихах о романтическом жребии, " +
                            "который для Вас припасла дорога Любви. Для броска костей нажмите любую кнопку и ждите ответа.",
                            "/i/resback.png", -1, -1, new TwoDiceCanvas(midlet, this), midlet
                    ));
                    needsRedraw = true;
                    break;
                case 2:
                    // Three-dice reading: intro text, then DiceCanvas
                    display.setCurrent(new TextPage(
                            "Гадание - это информация, которую нам дает Вселенная, в надежде на то, что мы не упустим шанс изменить свою жизнь к лучшему. Гадание часто, спасает человеку жизнь и имущество, предостерегает от ошибок и неудач.  Однако, важно помнить, что в очень редких случаях, Вселенная может утаить часть информации, касающейся результатов или итогов каких-либо действий, предоставляя человеку самому сделать выбор. Старинный способ гадания на 3-х костях расскажет, что следует ожидать от будущего. Нажмите любую кнопку, что бы бросить кости и подождите.",
                            "/i/resback.png", -1, -1, new DiceCanvas(midlet, this), midlet
                    ));
                    needsRedraw = true;
                    break;
                case 3:
                    // Exit the application
                    midlMK.quit();
                    break;
            }
        }
    }
}
