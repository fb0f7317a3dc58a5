/*
 * Reads a block of parallel lookup tables from a stream and answers index queries on them. The
 * constructor reads a weapon flag and five unsigned-byte counts, allocates one array per column,
 * then fills the row, segment-offset, tile, strip-offset and entry columns in that fixed order.
 * Segment offsets split the tile columns into consecutive runs, and strip offsets split the entry
 * columns the same way. segmentLength and stripLength measure one run, and resolveCell maps a
 * position into a segment's run by wrapping it.
 */
package unnamed;

import java.io.DataInputStream;

public class TileHeader {
    /**
     * Each count comes from an unsigned byte, so it is 0 to 255, and it sizes the arrays of its
     * group.
     */
    public int rowCount;
    public int segmentCount;
    public int stripCount;
    public int tileCount;
    public int entryCount;
    public byte[] rowKind;
    public byte[] rowParam;
    // a pose's hit box; with a weapon, rowHitWidth is the weapon's frame and rowHitHeight the damage
    public byte[] rowHitX;
    public byte[] rowHitY;
    public byte[] rowHitWidth;
    public byte[] rowHitHeight;
    public byte[] tileKind;
    public byte[] tileNextAction;
    public byte[] tileNextStep;
    public byte[] tileForward;
    public byte[] tileLane;
    public byte[] tileLift;
    public byte[] tileTurn;
    /**
     * One four-byte big-endian value per entry, as DataInputStream.readInt reads them.
     */
    public int[] entryValues;
    public byte[] entryA;
    public byte[] entryB;
    public byte[] entryC;
    public byte[] entryD;
    public byte[] entryE;
    public byte[] entryF;
    public byte[] entryG;
    public byte[] entryH;
    /**
     * First tile index of each segment; a segment runs up to the next offset, or to tileCount for
     * the last one.
     */
    public short[] segmentOffsets;
    /**
     * First entry index of each strip, laid out like segmentOffsets but over entryCount.
     */
    public short[] stripOffsets;
    public boolean hasWeapon;

    public TileHeader(DataInputStream stream) {
        // Read errors are caught and ignored; the object is still built with whatever was read
        // before the failure.
        try {
            // Any positive first byte sets the flag; zero or negative clears it.
            this.hasWeapon = stream.readByte() > 0;
            this.rowCount = stream.readUnsignedByte();
            this.segmentCount = stream.readUnsignedByte();
            this.stripCount = stream.readUnsignedByte();
            this.tileCount = stream.readUnsignedByte();
            this.entryCount = stream.readUnsignedByte();
            // Every array is allocated before any is filled, so once the counts are read, a failed
            // read leaves the unread arrays zero-filled rather than null.
            this.rowKind = new byte[this.rowCount];
            this.rowParam = new byte[this.rowCount];
            this.rowHitX = new byte[this.rowCount];
            this.rowHitY = new byte[this.rowCount];
            this.rowHitWidth = new byte[this.rowCount];
            this.rowHitHeight = new byte[this.rowCount];
            this.segmentOffsets = new short[this.segmentCount];
            this.tileKind = new byte[this.tileCount];
            this.tileNextAction = new byte[this.tileCount];
            this.tileNextStep = new byte[this.tileCount];
            this.tileForward = new byte[this.tileCount];
            this.tileLane = new byte[this.tileCount];
            this.tileLift = new byte[this.tileCount];
            this.tileTurn = new byte[this.tileCount];
            this.stripOffsets = new short[this.stripCount];
            this.entryValues = new int[this.entryCount];
            this.entryA = new byte[this.entryCount];
            this.entryB = new byte[this.entryCount];
            this.entryC = new byte[this.entryCount];
            this.entryD = new byte[this.entryCount];
            this.entryE = new byte[this.entryCount];
            this.entryF = new byte[this.entryCount];
            this.entryG = new byte[this.entryCount];
            this.entryH = new byte[this.entryCount];

            // Each column is read whole, and the stream must hold them in exactly this order, six
            // row columns first.
            stream.readFully(this.rowKind);
            stream.readFully(this.rowParam);
            stream.readFully(this.rowHitX);
            stream.readFully(this.rowHitY);
            stream.readFully(this.rowHitWidth);
            stream.readFully(this.rowHitHeight);


            int v;
            // Offsets are signed big-endian shorts read one by one, since readFully fills only
            // byte arrays.
            for (v = 0; v < this.segmentCount; ++v) {
                this.segmentOffsets[v] = stream.readShort();
            }

            // The seven tile columns follow the segment offsets, each tileCount bytes long.
            stream.readFully(this.tileKind);
            stream.readFully(this.tileNextAction);
            stream.readFully(this.tileNextStep);
            stream.readFully(this.tileForward);
            stream.readFully(this.tileLane);
            stream.readFully(this.tileLift);
            stream.readFully(this.tileTurn);

            for (v = 0; v < this.stripCount; ++v) {
                this.stripOffsets[v] = stream.readShort();
            }

            // Entry values come after the strip offsets, followed by the eight entry byte columns.
            for (v = 0; v < this.entryCount; ++v) {
                this.entryValues[v] = stream.readInt();
            }

            stream.readFully(this.entryA);
            stream.readFully(this.entryB);
            stream.readFully(this.entryC);
            stream.readFully(this.entryD);
            stream.readFully(this.entryE);
            stream.readFully(this.entryF);
            stream.readFully(this.entryG);
            stream.readFully(this.entryH);

        } catch (Exception e) {
        }

    }

    // Wraps the position into the tile range of this segment.
    public int resolveCell(int segment, int scrollX) {
        // With offsets {0, 4, 10} and tileCount 12, segment 1 has length 6, so resolveCell(1, 15)
        // is 4 + 15 % 6 = 7. An out-of-range or empty segment has length 0 and gives 0.
        int k = this.segmentLength(segment);
        return k > 0 ? this.segmentOffsets[segment] + scrollX % k : 0;
    }

    public int segmentLength(int segment) {
        // An index at or past segmentCount yields 0; the last segment runs to tileCount, so
        // segment 2 above is 12 - 10 = 2 tiles.
        return segment >= this.segmentCount ? 0 : (segment == this.segmentCount - 1 ? this.tileCount - this.segmentOffsets[segment] : this.segmentOffsets[segment + 1] - this.segmentOffsets[segment]);
    }

    public int stripLength(int index) {
        // Same rule over entries: strip offsets {0, 3} with entryCount 8 give lengths 3 and 5, and
        // index 2 gives 0.
        return index >= this.stripCount ? 0 : (index == this.stripCount - 1 ? this.entryCount - this.stripOffsets[index] : this.stripOffsets[index + 1] - this.stripOffsets[index]);
    }
}
