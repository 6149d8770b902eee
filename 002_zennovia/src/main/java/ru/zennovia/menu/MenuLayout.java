/*
 * Holds fixed pixel metrics as public fields that the screens read. Among them are the bitmap font
 * table and font row sizes used by TextPageScreen, and the menu size, item widths, offsets and
 * strip split used by MainMenu.
 */
package ru.zennovia.menu;

public class MenuLayout {
    /**
     * Cumulative right edges of the glyphs within each 13-glyph row of the font image, indexed by
     * glyph code from 1; a drop in value marks a new row. Code 2 is 11-7 = 4 wide and starts at x
     * 7, while code 14 (6, below 95) starts a row at x 0 and is 6 wide.
     */
    public int[] charWidths = {
                    0,
                    7, 11, 17, 27, 34, 47, 58, 63, 69, 75, 82, 92, 95,
                    6, 9, 16, 23, 29, 37, 45, 52, 60, 67, 75, 82, 90,
                    4, 8, 17, 27, 36, 42, 53, 62, 69, 77, 85, 92, 98,
                    8, 16, 22, 28, 36, 42, 53, 61, 69, 77, 85, 94, 101,
                    7, 15, 23, 34, 42, 49, 57, 63, 69, 75, 84, 93, 97,
                    7, 14, 21, 28, 36, 41, 48, 55, 59, 63, 71, 74, 86,
                    7, 14, 22, 29, 35, 41, 47, 55, 62, 72, 79, 87, 93,
                    8, 15, 23, 29, 40, 46, 58, 66, 74, 82, 89, 97, 108,
                    8, 16, 25, 32, 40, 47, 56, 65, 73, 82, 90, 102, 114,
                    9, 19, 27, 34, 47, 55, 62, 70, 78, 84, 93, 100, 112,
                    6, 12, 18, 26, 33, 42, 49, 57, 65, 72, 79, 86, 93,
                    9, 16, 25, 32, 42, 52, 61, 72, 80, 86, 98, 105
    };
    public int rowHeight = 13;
    public int charsPerRow = 13;
    public int coinWidth = 52;
    public int[] coinFrameTops = new int[] {
            0, 5, 34, 80, 111
    };

    public int[][] coinY = new int[][]{
            {91, 96, 125, 172},
            {91, 96, 131, 182},
            {91, 96, 125, 172}
    };
    public int[] coinX = new int[] {
            7,
            62,
            118
    };
    public int[] lineY = new int[]{
            37, 25, 11
    };
    public int[] lineX = new int[]{
            10, 104
    };
    public int lineWidth = 60;
    public int lineHeight = 10;
    public int menuWidth = 176;
    public int menuHeight = 220;
    public byte selectionOffset = 3;
    public short[] itemWidths = new short[]{
            157, 157, 157
    };
    public int menuYOffset = 138;
    public int menuXOffset = 8;
}
