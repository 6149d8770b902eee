/*
 * Loads a packed resource at construction and serves its records. The data is a short count, then
 * count+1 short offsets, then offsets[count] bytes. If the resource is missing or a read fails,
 * count stays 0 and getRecord returns null for any id from 0 up.
 */
package ru.zennovia.menu;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceFile
{
    int count;
    short[] offsets;
    byte[] data;

    InputStream stream;
    DataInputStream dataStream;

    public ResourceFile(String filename)
    {
        count = 0;
        stream = ( this.getClass() ).getResourceAsStream( filename );

        if(stream==null) {
            count = 0;
            return;
        }

        this.dataStream = new DataInputStream(this.stream);
        try {
            this.count = this.dataStream.readShort();

            this.offsets = new short[this.count + 1];
            for (int i = 0; i <= this.count; i++) {
                this.offsets[i] = this.dataStream.readShort();
            }

            this.data = new byte[this.offsets[this.count]];
            this.dataStream.readFully(this.data, 0, this.offsets[this.count]);

        } catch (IOException ex) {
            this.count = 0;
            this.offsets = null;
            this.data = null;

            return;
        }

        try
        {
            this.stream.close();
        }
        catch( final IOException e )
        {
        }
        this.dataStream = null;
        this.stream = null;
    }

    public int getCount() { return count; }

    public short[] getRecord(int id) {
        final int i;

        final short[] result;
        int dOffset;

        if( this.count <= id ) {
            return null;
        }

        // Record id spans offsets[id] to offsets[id+1]; with offsets {0, 4, 9}, record 1 is the 5
        // bytes starting at 4.
        i = this.offsets[id + 1] - this.offsets[id];
        result = new short[i];

        dOffset = this.offsets[id];
        for( int n = 0; n < i; n++ ) {
            result[n] = this.data[dOffset++];
            // Bytes are signed, so 256 is added to give 0..255; a stored -1 becomes 255.
            if( result[n] < 0 ) {
                result[n] += 256;
            }
        }

        return result;
    }
}
