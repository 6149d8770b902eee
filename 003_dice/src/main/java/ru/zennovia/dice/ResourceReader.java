/*
 * Loads a resource holding numbered byte records and hands each one out as an array of unsigned
 * values. The constructor reads everything at once: a record count, count + 1 offsets, then the
 * data bytes. If the resource is missing or a read fails, the count stays zero and every getRecord
 * call returns null.
 */
package ru.zennovia.dice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader
{
	int		recordCount = 0;

	InputStream			stream;
	short[]				offsets;
	byte[]				data;
	DataInputStream		dataStream;

	public ResourceReader (String resourceName)
	{
		int i;

		stream = this.getClass().getResourceAsStream(resourceName);
		if (stream == null)
		{
			recordCount = 0;
			return;
		}
		dataStream = new DataInputStream (stream);

		try
		{
			// Read as big-endian shorts by DataInputStream; record n spans offsets[n] up to
			// offsets[n + 1].
			recordCount = dataStream.readShort();
			offsets = new short[recordCount + 1];

			for (i = 0; i <= recordCount; i++)
			{
				offsets[i] = dataStream.readShort ();
			}

			// The last offset is the total length of the data block.
			data = new byte[offsets[recordCount]];
			dataStream.readFully (data, 0, offsets[recordCount]);
		}
		catch (IOException e)
		{
			recordCount = 0;
			offsets = null;
			data = null;
			return;
		}

		try
		{
			stream.close ();
		}
		catch (IOException e) {}
		dataStream = null;
		stream = null;
	}

	public int getRecordCount ()
	{
		return (recordCount);
	}

	public short[] getRecord (int nRecord)
	{
		short[] out;
		int i, j;

		if (recordCount <= nRecord)
		{
			return (null);
		}

		// Length is the gap between this record's offset and the next one.
		out = new short[offsets[nRecord + 1] - offsets[nRecord]];

		j = offsets[nRecord];
		for (i = 0; i < out.length; i++)
		{
			out[i] = data[j++];
			// Restores the unsigned value of each byte: a stored -1 becomes 255.
			if (out[i] < 0)
			{
				out[i] += 256;
			}
		}

		return (out);
	}
}
