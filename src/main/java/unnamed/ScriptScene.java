/*
 * Plays back a scripted scene read from a stream. The scene is a byte table of rows, each a 3-byte
 * header followed by 6-byte actor entries, drawn over a tiled backdrop. load must run first: it
 * resets playback and reads the text table, backdrop, row table and data block in stream order.
 * Each render call moves to the next row while no message is active, then draws the backdrop and
 * the row's actors. If the row names a message, a banner opens, shows the text for a while and
 * closes before playback moves on.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ScriptScene {
    /**
     * -1 means no message is active and render reads a new row; 1 means the banner is opening or
     * showing text; 0 means it is closing.
     */
    private byte state;
    /**
     * Frames left in the banner's open or close animation, counted down from 5 by drawMessage.
     */
    private byte timer;
    /**
     * Text countdown, set to 15 when opening ends; text shows from 12 down to 1, and 0 starts
     * closing.
     */
    private byte counter;
    private int scrollX;
    private int baseY;
    /**
     * Two bits per 48-pixel backdrop column, column n at bits 2n and 2n+1.
     */
    private long frameBits;
    private int rowTotal;
    private int dataSize;
    /**
     * Current row header: entry count, message code (negative for none) and banner direction.
     */
    private byte[] rowHeader;
    /**
     * One actor entry: sprite state (zero or less draws the player), x less 64, y, two action
     * arguments, facing.
     */
    private byte[] entry;
    private int rowIndex;
    private byte[] data;
    private int dataPos;
    private int dataOffset;
    private byte rowCount;
    private Actor spriteRenderer;
    private LevelData textRenderer;
    private GameScreen context;

    public ScriptScene(GameScreen context) {
        this.context = context;
        spriteRenderer = new Actor(context);
        this.rowHeader = new byte[3];
        this.entry = new byte[6];
    }

    public void load(DataInputStream stream) {
        this.state = -1;
        this.counter = 0;
        this.timer = 0;
        context.game.player.health = 400;
        this.textRenderer = null;
        // The text table is parsed first, so the fields below are read from the stream right after
        // it.
        this.textRenderer = new LevelData(stream);
        try {
            byte slot = stream.readByte();
            stream.readByte();
            context.backdropImage = null;
            context.backdropImage = context.spriteSheet.createFrameImage(slot - 1);
            this.rowTotal = stream.readUnsignedShort();
            this.dataSize = stream.readInt();
            this.frameBits = stream.readLong();
            stream.readFully(context.allEnemiesBuffer);
            this.data = null;
            this.data = new byte[this.dataSize];
            stream.readFully(this.data);
        } catch (Exception e) {
        }
        // These resets run even if a read above failed.
        this.rowIndex = 0;
        this.scrollX = 0;
        this.baseY = 98;
        this.dataPos = 0;
        this.dataOffset = 0;
    }

    /**
     * Entry 2 of a row whose entries begin at 40 is copied from bytes 52 to 57.
     */
    private void loadEntry(int offset) {
        int i = this.dataPos + offset * 6;
        for (int v = 0; v < 6; v++) {
            this.entry[v] = this.data[i++];
        }

    }

    private void readRow() {
        // rowHeader still holds the previous row here, so its count gives the skip: 2 entries move
        // dataOffset by 3 + 12 = 15.
        if (this.rowIndex > 0) {
            this.dataOffset += 3 + this.rowHeader[0] * 6;
        }

        int i = this.dataOffset;
        for (int v = 0; v < 3; v++) {
            this.rowHeader[v] = this.data[i++];
        }

        ++this.rowIndex;
        // A row with no entries keeps rowCount and dataPos, so the previous row's actors are drawn
        // again.
        if (this.rowHeader[0] > 0) {
            this.rowCount = this.rowHeader[0];
            this.dataPos = this.dataOffset + 3;
        }

    }

    // Finished once all rows have been read.
    public boolean isFinished() {
        return this.rowIndex >= this.rowTotal;
    }

    public void drawBackground(Graphics g) {
        // scrollX 100 gives column 2, with the first column drawn from x -4.
        int i = this.scrollX / 48;
        int j = this.scrollX % 48;
        int l = 0;
        for (int k = -j; k < 240; k += 48) {
            // Field values 1 to 3 pick the 48-pixel frame at source x 0, 48 or 96.
            l = (int) (this.frameBits >> (i << 1) & 3);
            --l;
            GameScreen.drawClippedImage(g, context.backdropImage, k, 25, l * 48, 0, 48, 73);
            ++i;
        }

        for (int k = -j; k < 240; k += 64) {
            g.drawImage(context.backImage, k, 98, 20);
            ++i;
        }
    }

    public void render(Graphics g) {
        if (this.state < 0) {
            this.readRow();
        }

        // A negative code leaves state at -1, so the next frame reads another row.
        if (this.rowHeader[1] >= 0 && this.state < 0) {
            this.state = 1;
            this.timer = 5;
        }

        this.drawBackground(g);

        for (int v = 0; v < this.rowCount; ++v) {
            this.loadEntry(v);
            // Non-positive entries pose the player object itself, overwriting its position, action
            // and facing.
            if (this.entry[0] > 0) {
                this.spriteRenderer.setState(this.entry[0]);
                this.spriteRenderer.posX = this.entry[1] + 64;
                this.spriteRenderer.posY = this.entry[2];
                this.spriteRenderer.vertOffset = 0;
                this.spriteRenderer.setAction(this.entry[3], this.entry[4]);
                this.spriteRenderer.facing = this.entry[5];
                this.spriteRenderer.draw(g, -this.scrollX, this.baseY);
            } else {
                context.game.player.posX = this.entry[1] + 64;
                context.game.player.posY = this.entry[2];
                context.game.player.vertOffset = 0;
                context.game.player.setAction(this.entry[3], this.entry[4]);
                context.game.player.facing = this.entry[5];
                context.game.player.draw(g, -this.scrollX, this.baseY);
            }
        }

        if (this.state >= 0) {
            this.drawMessage(g);
        }

    }

    /**
     * v runs from 0 (a full 240 by 50 box) to 5 (115 by 10). With direction 0 the top moves down 8
     * per step, so the bottom stays at y 140; otherwise the top stays at 90.
     */
    private void drawBanner(Graphics g, int direction) {
        int v = 0;
        switch (this.state) {
            case 0:
                v = 5 - this.timer;
                break;
            case 1:
                v = this.timer;
        }

        g.setColor(0);
        g.fillRect(0, 0, 240, 12);
        g.fillRect(0, 136, 240, 12);
        g.setColor(0);
        // Drawn 2 pixels right and down of the white box, as its shadow.
        g.fillRoundRect(2, 92 + (direction == 0 ? v * 8 : 0), 240 - v * 25, 50 - v * 8, 4, 4);
        g.setColor(16777215);
        g.fillRoundRect(0, 90 + (direction == 0 ? v * 8 : 0), 240 - v * 25, 50 - v * 8, 3, 3);
        if (this.timer > 0) {
            return;
        }

        if (direction != 0) {
            return;
        }

        g.drawImage(context.boxImage, 20, 140, 20);
    }

    private void drawMessage(Graphics g) {
        this.drawBanner(g, this.rowHeader[2]);
        if (this.timer > 0) {
            --this.timer;
            // When closing ends, state -1 makes the next render read a new row.
            if (this.timer == 0) {
                this.counter = 15;
                if (this.state == 0) {
                    this.state = -1;
                    return;
                }
            }
        }

        if (this.timer > 0) {
            return;
        }

        // The frame that opening ends takes counter to 14 and the next to 13, both without text;
        // text then shows for twelve frames.
        --this.counter;
        if (this.counter > 12) {
            return;
        }

        if (this.counter == 0) {
            this.state = 0;
            this.timer = 5;
            return;
        }

        // Upper bits select the message, lowest bit adds a second line.
        int v = this.rowHeader[1];
        int index = v >> 1;
        int twoLines = v & 1;
        g.setColor(0);
        // Code 7 shows strings 3 and 4 at y 92 and 114.
        g.drawString(this.textRenderer.getString(index), 0, 92, 20);
        if (twoLines > 0) {
            g.drawString(this.textRenderer.getString(index + 1), 0, 114, 20);
        }

    }
}
