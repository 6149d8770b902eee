/*
 * Checks that ResourceReader gives no records for a missing resource, and that bytes of 128 and
 * above in /i/kos3 come back unsigned, matching the glyph codes MidletTest.codes builds.
 */
package ru.zennovia.dice;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceReaderTest {

    @Test
    public void missingFileHasNoRecords() {
        ResourceReader reader = new ResourceReader("/i/none");
        assertEquals(0, reader.getRecordCount());
        assertNull(reader.getRecord(0));
    }

    @Test
    public void bytesOf128AndMoreReadUnsigned() {
        ResourceReader reader = new ResourceReader("/i/kos3");
        assertEquals(16, reader.getRecordCount());
        // "т" is glyph 142, stored as the byte 0x8E.
        assertArrayEquals(MidletTest.codes("Ответ 15"), reader.getRecord(15));
    }
}
