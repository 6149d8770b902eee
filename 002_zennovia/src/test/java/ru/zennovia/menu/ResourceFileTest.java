/*
 * Checks that ResourceFile gives no records for a missing resource, and that record bytes of 128
 * and above come back as unsigned glyph codes matching MidletTest.codes.
 */
package ru.zennovia.menu;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceFileTest {

    @Test
    public void missingFileHasNoRecords() {
        ResourceFile file = new ResourceFile("/i/none");
        assertEquals(0, file.getCount());
        assertNull(file.getRecord(0));
    }

    @Test
    public void bytesOf128AndMoreReadUnsigned() {
        ResourceFile file = new ResourceFile("/i/mon");
        assertEquals(64, file.getCount());
        // "т" is glyph 142, stored as the byte 0x8E.
        assertArrayEquals(MidletTest.codes("Ответ 63"), file.getRecord(63));
    }
}
