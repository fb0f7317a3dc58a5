/*
 * Reads an asset pack from the resource "/" plus the sheet id. The header is a frame count byte
 * followed by that many int offsets. Frames below initialFrame are read into data once and decoded
 * from memory, optionally through a cache keyed by frame and palette slot. Later frames are
 * streamed in order by readImage and nextFrame, or reached with seekFrame, which reopens the
 * resource.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	private char sheetId;
	public int frameCount = 0;
	private int initialFrame = 0;
	private byte[] data;
	private int[] offsets;
	public Image currentImage;
	private DataInputStream stream;
	private int currentFrame;
	private int cacheSize = 0x80;
	private Image[] cache;
	private short[] cacheKeys;
	private byte[] cacheHits;
	private byte[] cacheParams;
	private int cacheCursor = 0;

	public SpriteSheet(char id, int frame, int cacheSize)
	{

		this.sheetId = id;
		this.initialFrame = frame;

		currentFrame = 0;

		try
		{
			stream = new DataInputStream("".getClass().getResourceAsStream(
					new StringBuffer().append("/").append(sheetId).toString()));
			frameCount = stream.readUnsignedByte();
			// Offsets count from the end of the header, which is why seekFrame skips (frameCount
			// << 2) + 1 bytes first.
			offsets = new int[frameCount];

			for (int i = 0; i < offsets.length; i++)
				offsets[i] = stream.readInt();
		}
		catch (Exception ex)
		{
		}

		this.cacheSize = cacheSize;

		allocateCache();

		currentFrame = initialFrame;
	}

	private void allocateCache()
	{
		if (initialFrame > 0)
		{
			try
			{
				// data holds every byte before frame initialFrame, so offsets[frame] can index it
				// directly for earlier frames.
				data = new byte[offsets[initialFrame]];
				stream.readFully(data);
			}
			catch (Exception e)
			{
			}
		}

		if (cacheSize > 0)
		{
			cache = new Image[cacheSize];
			cacheKeys = new short[cacheSize];
			cacheHits = new byte[cacheSize];
			cacheParams = new byte[cacheSize];
			clearCache();
		}
	}

	public DataInputStream seekFrame(int frame)
	{
		closeStream(stream);

		try
		{
			stream = new DataInputStream("".getClass().getResourceAsStream(
					new StringBuffer().append("/").append(sheetId).toString()));
			// With 10 frames, reaching frame f skips 41 + offsets[f] bytes.
			stream.skip((frameCount << 2) + 1 + offsets[frame]);
		}
		catch (Exception e)
		{
			closeStream(stream);
		}

		currentFrame = frame;
		return stream;
	}

	public void close()
	{
		closeStream(stream);

		stream = null;
	}

	public static void closeStream(DataInputStream s)
	{
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (Exception e)
			{}
		}

		s = null;
	}

	/**
	 * Only the frame counter advances. The caller must read exactly that frame's bytes from the
	 * returned stream so that later reads line up.
	 */
	public DataInputStream nextFrame()
	{
		currentFrame++;
		return stream;
	}

	public Image readImage()
	{
		Image img = null;

		try
		{
			// The frame size is the gap between consecutive offsets, and the stream must be
			// positioned at the start of currentFrame. On failure the method returns null but
			// still advances the counter.
			byte[] buffer = new byte[offsets[currentFrame + 1] - offsets[currentFrame]];
			stream.readFully(buffer);
			img = Image.createImage(buffer, 0, buffer.length);
			buffer = null;
		}
		catch (Exception e)
		{}

		currentFrame++;
		return img;
	}

	private Image getCachedImage(int frame, byte[] patch, int patchIndex)
	{
		if (cacheSize > 0)
		{
			for (int i = 0; i < cacheSize; i++)
			{
				// A request without a patch matches any cached copy of the frame, whatever its
				// palette slot.
				if (cacheKeys[i] == frame
						&& (patch == null || cacheParams[i] == patchIndex))
				{
					// Hits stop at 127 so the byte counter does not wrap.
					if (cacheHits[i] < Byte.MAX_VALUE)
						cacheHits[i]++;
					return cache[i];
				}
			}

			// take a free slot, or else the least used one
			int lowestHit = 99999;
			int victimIndex = 0;

			// The scan starts at cacheCursor and wraps around. The first free slot (key -1) wins;
			// otherwise the slot with the fewest hits is reused.
			for (int i = cacheSize, j = cacheCursor; i > 0; i--, j++)
			{

				if (j >= cacheSize)
					j = 0;

				if (cacheKeys[j] == -1)
				{
					victimIndex = j;
					break;
				}

				if (cacheHits[j] < lowestHit)
				{
					lowestHit = cacheHits[j];
					victimIndex = j;
				}
			}

			cache[victimIndex] = createPatchedImage(frame, patch, patchIndex);
			cacheHits[victimIndex] = 1;
			cacheKeys[victimIndex] = (short) frame;
			cacheParams[victimIndex] = (byte) patchIndex;
			return cache[victimIndex];
		}
		else
		{
			return createPatchedImage(frame, patch, patchIndex);
		}
	}

	public void clearCache()
	{
		currentImage = null;

		// With cacheSize 0 the loop does not run, so the cache arrays are never allocated or
		// touched.
		for (int i = 0; i < cacheSize; i++)
		{
			cacheKeys[i] = -1;
			cacheHits[i] = 0;
			cache[i] = null;
			cacheParams[i] = -1;
		}
	}

	public void loadFrame(int frame)
	{
		currentImage = null;
		currentImage = getCachedImage(frame, null, -1);
	}

	public void loadFrameWithPatch(int frame, byte[] patch, int patchIndex)
	{
		currentImage = null;
		currentImage = getCachedImage(frame, patch, patchIndex);
	}

	public Image createFrameImage(int frame)
	{
		Image img = null;

		try
		{
			int offset = offsets[frame];
			int len = offsets[frame + 1] - offsets[frame];

			if (len == 0)
				return null;

			img = Image.createImage(data, offset, len);
		}
		catch (Exception e)
		{}

		return img;
	}

	public Image createPatchedImage(int frame, byte[] patch, int patchIndex)
	{
		Image img = null;

		try
		{
			int offset = offsets[frame];
			int len = offsets[frame + 1] - offsets[frame];

			if (len == 0)
				return null;

			if (patch != null)
			{
				// replace the palette chunk inside the PNG data
				int chunkSize = (patch[0] * 3) + 4;
				System.arraycopy(patch, patchIndex * chunkSize + 1, data,
						offset + 0x29, chunkSize);
			}

			img = Image.createImage(data, offset, len);
		}
		catch (Exception e)
		{}

		return img;
	}

	public int getImageHeight(int frame)
	{
		// Frames not held in data return 0. Otherwise the result is a single byte of the frame,
		// from 0 to 255.
		if (frame >= initialFrame)
			return 0;

		int addr = offsets[frame];
		return 0xFF & data[addr + 0x17];
	}

	public int getImageWidth(int frame)
	{
		if (frame >= initialFrame)
			return 0;

		int addr = offsets[frame];
		return 0xFF & data[addr + 0x13];
	}
}
