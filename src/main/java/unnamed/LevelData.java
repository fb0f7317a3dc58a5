/*
 * Reads a string table from a stream: an unsigned entry count, count+1 short offsets, a byte
 * length and UTF-8 text. Entry i spans offsets i to i+1, measured in decoded characters.
 */
package unnamed;

import java.io.DataInputStream;

public class LevelData {

    public int count;
    private String text;
    private short[] offsets;

    public LevelData(DataInputStream is) {
        try {
            count = is.readUnsignedShort();
            offsets = new short[count + 1];
            for (int i = 0; i <= count; i++)
                offsets[i] = is.readShort();
            int len = is.readInt();
            byte[] buffer = new byte[len];
            is.readFully(buffer, 0, len);
            text = new String(buffer, 0, len, "UTF-8");
        } catch (Exception e) {
        }
        System.gc();
    }

    public String getString(int index) {
        // Empty or out-of-range entries return a single space.
        if (index < 0 || index >= count)
            return " ";
        if (offsets[index] == offsets[index + 1])
            return " ";
        return text.substring(offsets[index], offsets[index + 1]);
    }
}
