/*
 * Holds display layout constants as public mutable fields with fixed defaults. The menu code reads
 * fields with these names (panelWidth, panelHeight, originX, contentTop, itemCount, buttonWidths)
 * through midlMK.tables.
 */
package ru.zennovia.dice;

public class Config {
    public int[] cellOffsets = new int[]{
        0,7,11,17,27,34,47,58,63,69,75,82,92,95,6,9,16,23,29,37,45,52,60,67,75,82,90,4,8,17,27,36,42,53,62,69,77,85,92,98,8,16,22,28,36,42,
        53,61,69,77,85,94,101,7,15,23,34,42,49,57,63,69,75,84,93,97,7,14,21,28,36,41,48,55,59,63,71,74,86,7,14,22,29,35,41,47,55,62,72,79,87,
        93,8,15,23,29,40,46,58,66,74,82,89,97,108,8,16,25,32,40,47,56,65,73,82,90,102,114,9,19,27,34,47,55,62,70,78,84,93,100,112,6,12,18,26,
        33,42,49,57,65,72,79,86,93,9,16,25,32,42,52,61,72,80,86,98,105
    };
    public int rowHeight = 13;
    public int charsPerRow = 13;
    public int originX = 0;
    public int rollFrameHeight = 67;
    public int contentTop = 20;
    public int rollFrameWidth = 60;
    public int[] xPositions = new int[]{25, 96};
    public int[][] yPositions = new int[][]{new int[]{2, 37, 71, 109}, new int[]{2, 49, 96, 139}};
    public int[] threeXPositions = new int[]{18, 64, 111};
    public int[][] threeYPositions = new int[][]{new int[]{2, 37, 71, 109}, new int[]{2, 49, 96, 139}, new int[]{2, 37, 71, 109}};
    public int faceWidth = 62;
    public int faceHeight = 80;
    public int panelWidth = 176;
    public int panelHeight = 220;
    /**
     * The menu divides its sprite image height by this count to get one row's height, so it must
     * not be zero.
     */
    public byte itemCount = 4;
    /**
     * Indexed by the values in the menu's itemOrder array, so it needs an entry for each item
     * index used there.
     */
    public short[] buttonWidths = new short[]{176, 176, 176, 176};
}
