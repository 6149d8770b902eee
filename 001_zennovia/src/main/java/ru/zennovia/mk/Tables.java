/*
 * Holds fixed numeric tables and settings as public, mutable instance fields with no methods, so
 * callers read or change the values directly and each instance gets its own arrays.
 */
package ru.zennovia.mk;

public class Tables {

    /**
     * Made of rising runs, each restarting at a smaller number.
     */
    public int[] values = {
            0, 5, 8, 13, 21, 28, 37, 45, 47, 51, 55, 60, 67, 70, 5, 7, 12, 18, 22, 30, 36,
            42, 48, 54, 60, 65, 71, 3, 6, 14, 21, 29, 34, 43, 51, 57, 64, 71, 77, 83, 7, 14, 17,
            22, 30, 36, 44, 52, 59, 65, 72, 78, 84, 6, 12, 20, 30, 37, 45, 51, 54, 59, 62, 67, 72,
            74, 5, 12, 16, 21, 25, 29, 35, 41, 44, 47, 54, 56, 65, 5, 11, 17, 22, 26, 31, 35, 40, 46,
            56, 62, 68, 73, 8, 14, 21, 26, 34, 40, 50, 56, 64, 72, 80, 87, 96, 6, 13, 19, 26, 32,
            38, 44, 53, 60, 67, 73, 84, 96, 8, 17, 24, 31, 40, 46, 51, 57, 62, 65, 71, 76, 84, 5, 10,
            16, 22, 27, 33, 39, 45, 50, 57, 62, 68, 74, 8, 14, 19, 24, 33, 42, 48, 55, 61, 66, 74, 79
    };
    public int first = 10;
    public int second = 13;
    public int third = 38;
    public int[] firstOffsets = {
            0, 4, 26, 59, 82
    };

    /**
     * The first and third rows hold the same four values.
     */
    public int[][] rows = {
            {61, 67, 90, 125},
            {61, 69, 96, 134},
            {61, 67, 90, 125}
    };
    /**
     * Has three entries, as do steps, codes and rows.
     */
    public int[] offsets = {
            4, 46, 87
    };
    public int[] steps = {
            24, 15, 6
    };
    public int[] pair = {
            7, 82
    };

    public int limit = 40;
    public int shift = 6;
    public int max = 128;
    public int min = 160;
    public byte flag = 3;

    public short[] codes = {
            117, 117, 117
    };

    public int mask = 95;
    public int step = 5;
}
