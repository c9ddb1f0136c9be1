/*
 * Loads sprite sheets out of GameScreen's packed byte data into shared static tables, then draws
 * and animates single sprite instances from them. init fixes the range of sheet indices, and load
 * must then run for a sheet before any sprite built from it is painted or measured. Each instance
 * keeps a sheet slot, an animation group, a frame within it and a tick counter, and paint both
 * draws the current frame and advances that counter. Positions are fixed point with 8 fractional
 * bits and are offset by every ancestor's position. The bounds methods and isVisible reuse the
 * same frame boxes for hit tests and culling.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

class AnimatedSprite extends Entity {
    /**
     * Holds one slot-0 frame converted to colours just before drawing, so a slot-0 frame may have
     * at most 3600 pixels, for example 60 by 60.
     */
    static short[] scratchPixels = new short[3600];
    /**
     * Per slot, four bytes per frame: width, height, then signed x and y anchor offsets.
     */
    static byte[][] frameBoxes;
    /**
     * Per slot, four bytes per animation record: frame number, duration in ticks, the tick on
     * which an event fires, and the event code.
     */
    static byte[][] frameInfo;
    /**
     * Per slot, two shorts per animation group: its record count and the index of its first record
     * in frameInfo.
     */
    static short[][] animations;
    /**
     * Ready-made 4444 colour frames for every slot except 0, which keeps palette indices in
     * framePixels instead.
     */
    static short[][][] frameBuffers;
    static byte[][] framePixels;
    /**
     * Two palettes for slot 0, the loaded one and a darkened copy; paletteIndex picks which one
     * paint uses.
     */
    static short[][] palette;
    static int paletteIndex = 0;
    static int sheetCount = 0;
    static int baseIndex = 0;

    /**
     * Sets the sheet index range and replaces the per-slot tables with empty ones; for example,
     * first 3 and last 5 give three slots.
     */
    static final void init(int first, int last) {
        baseIndex = first;
        sheetCount = (last - first) + 1;
        frameBoxes = new byte[sheetCount][];
        frameInfo = new byte[sheetCount][];
        animations = new short[sheetCount][];
        frameBuffers = new short[sheetCount][][];
        System.gc();
    }

    /**
     * Maps a sheet index to its slot, or -1 when it lies outside the range given to init; with
     * base 3 and three slots, 4 gives 1 and 6 gives -1.
     */
    static final int indexOf(int index) {
        int rel = index - baseIndex;

        if (rel >= 0 && rel < sheetCount) {
            return rel;
        }

        return -1;
    }

    /**
     * Parses one sheet in a fixed order: palette, then frame boxes with their pixels, then
     * animation groups. Returns false without reading anything when the index has no slot.
     */
    static final boolean load(int index) {
        int slot = indexOf(index);

        if (slot < 0) {
            return false;
        }

        // The header and the pixel block of a sheet start at separate offsets, and the pixel
        // block's offset is stored 20 entries further on in the same table.
        int pos = GameScreen.spriteOffsets[index];
        int dataBase = GameScreen.spriteOffsets[index + 20];

        byte[] bytes = GameScreen.spriteData;

        // All 16-bit counts and colours are little endian, so the bytes 0x10, 0x02 give 0x0210.
        int paletteSize = ((bytes[pos + 1] & 0xff) << 8) + (bytes[pos] & 0xff);
        pos += 2;
        short[] paletteColors = new short[paletteSize];
        for (int c = 0; c < paletteSize; c++) {
            paletteColors[c] = (short) (((bytes[pos + 1] & 0xff) << 8) + (bytes[pos] & 0xff));
            pos += 2;
        }

        System.gc();

        short frameTotal = (short) ((bytes[pos] & 0xff) + (bytes[pos + 1] & 0xff) * 256);
        pos += 2;
        frameBoxes[slot] = new byte[frameTotal * 4];

        if (slot == 0) {
            palette = new short[2][];
            palette[0] = new short[paletteSize];
            palette[1] = new short[paletteSize];
            System.arraycopy(paletteColors, 0, palette[0], 0, paletteSize);
            System.arraycopy(paletteColors, 0, palette[1], 0, paletteSize);
            // second palette: every colour channel darkened by 4
            for (int c = 0; c < paletteSize; c++) {
                // Both listed values are left untouched. Any other colour gets full alpha and has
                // each channel lowered by 4, floored at 0, so 0xf8a3 becomes 0xf460.
                if (palette[1][c] != 0xf0f && palette[1][c] != (short) 0xf0f0) {
                    int alpha = 0xf000;
                    int rr = ((palette[1][c] & 0xf00) >> 8) - 4;
                    int rgbHi = alpha | (rr >= 0 ? rr : 0) << 8;
                    int gg = ((palette[1][c] & 0xf0) >> 4) - 4;
                    int rgbMid = rgbHi | (gg >= 0 ? gg : 0) << 4;
                    int bb = ((palette[1][c] & 0xf) - 4);
                    palette[1][c] = (short) (rgbMid | (bb >= 0 ? bb : 0));
                }
            }

            framePixels = new byte[frameTotal][];
        } else {
            frameBuffers[slot] = new short[frameTotal][];
        }

        int pixelOffset = 0;
        int byteIdx = 0;
        short frameIdx = 0;
        // Frames are read in order and their pixels lie back to back in the pixel block, so
        // pixelOffset tracks where each frame's w*h bytes begin.
        while (byteIdx < frameTotal * 4) {
            frameBoxes[slot][byteIdx] = (byte) (bytes[pos++] & 0xff);
            frameBoxes[slot][byteIdx + 1] = (byte) (bytes[pos++] & 0xff);
            frameBoxes[slot][byteIdx + 2] = bytes[pos++];
            frameBoxes[slot][byteIdx + 3] = bytes[pos++];

            int pixelCount = (frameBoxes[slot][byteIdx] & 0xff) * (frameBoxes[slot][byteIdx + 1] & 0xff);

            if (slot != 0) {
                frameBuffers[slot][frameIdx] = new short[pixelCount];
                for (int p = 0; p < pixelCount; p++) {
                    frameBuffers[slot][frameIdx][p] = paletteColors[(bytes[(pixelOffset + (p + dataBase))] & 0xff)];
                }
            } else {
                // the first sheet keeps palette indices so it can switch palettes when drawn
                framePixels[frameIdx] = new byte[pixelCount];

                System.arraycopy(bytes, dataBase + pixelOffset, framePixels[frameIdx], 0, pixelCount);
            }

            pixelOffset += pixelCount;
            byteIdx += 4;
            frameIdx++;
        }

        // Group and record counts are single unsigned bytes, so a sheet holds at most 255 of each.
        short groups = (short) (bytes[pos++] & 0xff);
        animations[slot] = new short[groups * 2];
        short frameRecords = (short) (bytes[pos++] & 0xff);
        frameInfo[slot] = new byte[frameRecords * 4];
        short recordIdx = 0;

        for (int g = 0; g < groups; g++) {
            animations[slot][g * 2] = (short) (bytes[pos++] & 0xff);
            // Each group indexes a contiguous run of records, so group g uses the records from its
            // start index up to start plus count.
            animations[slot][g * 2 + 1] = recordIdx;

            int n = 0;
            while (n < animations[slot][g * 2]) {
                // Each record takes five bytes in the data, and the second of those bytes is not
                // kept.
                frameInfo[slot][recordIdx * 4] = (byte) (bytes[pos] & 0xff);
                frameInfo[slot][recordIdx * 4 + 1] = (byte) (bytes[pos + 2] & 0xff);
                frameInfo[slot][recordIdx * 4 + 2] = (byte) (bytes[pos + 3] & 0xff);
                frameInfo[slot][recordIdx * 4 + 3] = (byte) (bytes[pos + 4] & 0xff);
                pos += 5;
                // The raw duration is divided by 6, rounding up: 12 gives 2, 13 gives 3, and 0
                // stays 0, which holds the frame.
                frameInfo[slot][recordIdx * 4 + 1] = (byte) (((frameInfo[slot][recordIdx * 4 + 1] & 0xff) + 5) / 6);

                n++;
                recordIdx++;
            }
        }

        System.gc();

        return true;
    }

    /**
     * Sixteen bytes of per-instance storage, read and written by the little-endian accessors
     * below.
     */
    byte[] data;
    int sheet = -1;
    int flagsBase = 0;
    int spare = 0;
    int animation = 0;

    int frameIndex = 0;
    int tick = 0;

    /**
     * The animation and frame used by the last paint, kept so getPreviousBounds reports the box
     * last drawn even after the animation has moved on.
     */
    int savedAnimation;
    int savedFrameIndex;

    AnimatedSprite() {
        data = new byte[16];
    }

    /**
     * Registers the sprite with GameScreen, in front or behind as front says. The start position
     * is given in whole pixels and is stored shifted into fixed point.
     */
    AnimatedSprite(int index, Entity parentEntity, int startX, int startY, byte startState, boolean front) {
        data = new byte[16];
        sheet = indexOf(index);
        state = startState;

        setAnimation(0);

        parent = parentEntity;

        x = startX << 8;
        y = startY << 8;

        GameScreen.addObject(this, front);
    }

    /**
     * Unlike the other constructor, this one neither allocates data nor adds the sprite to
     * GameScreen, and it always starts in state 30.
     */
    AnimatedSprite(int index, Entity parentEntity, int startX, int startY) {
        sheet = indexOf(index);
        state = 30;

        setAnimation(0);

        parent = parentEntity;

        x = startX << 8;
        y = startY << 8;
    }

    /**
     * Draws the current frame unless attribute bit 4 is set. It then advances the animation unless
     * the game is paused without bit 0x10, or bit 8 freezes it.
     */
    void paint(Graphics graphics) {
        savedAnimation = animation;
        savedFrameIndex = frameIndex;

        if ((attributes & 4) == 0) {
            int px = x >> 8;
            int py = y >> 8;

            for (Entity ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
                px += ancestor.x >> 8;
                py += ancestor.y >> 8;
            }

            // The record's frame number times 4 indexes that frame's box, and frameOff >> 2
            // recovers the frame number for the pixel arrays.
            int frameOff = (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4] & 0xff) * 4 & 0xfff;
            // With bit 1 set the frame is mirrored, so the anchor is counted from the right edge:
            // width 20 and anchor 5 draw at px - 15 instead of px - 5.
            int drawX = px - (((attributes & 1) == 1) ? (frameBoxes[sheet][frameOff] - frameBoxes[sheet][frameOff + 2]) : frameBoxes[sheet][frameOff + 2]);
            int drawY = py - frameBoxes[sheet][frameOff + 3];
            int w = frameBoxes[sheet][frameOff] & 0xff;
            int h = frameBoxes[sheet][frameOff + 1] & 0xff;

            // Drawing is limited to the top 176 by 176 pixels of the canvas.
            graphics.setClip(0, 0, 176, 208);
            graphics.clipRect(0, 0, 176, 176);

            if (sheet == 0) {
                int count = w * h;
                for (int k = 0; k < count; k++) {
                    scratchPixels[k] = palette[paletteIndex][(framePixels[frameOff >> 2][k] & 0xff)];
                }
                DirectUtils.getDirectGraphics(graphics).drawPixels(scratchPixels, true, 0, w, drawX, drawY, w, h, ((attributes & 1) == 1) ? DirectGraphics.FLIP_HORIZONTAL : 0, 4444);
            } else {
                DirectUtils.getDirectGraphics(graphics).drawPixels(frameBuffers[sheet][frameOff >> 2], true, 0, w, drawX, drawY, w, h, ((attributes & 1) == 1) ? DirectGraphics.FLIP_HORIZONTAL : 0, 4444);
            }
        }

        if (GameScreen.paused && (attributes & 0x10) == 0) {
            return;
        }

        if ((attributes & 8) != 0) {
            return;
        }

        // a duration of 0 holds the current frame
        if (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 1] == 0) {
            return;
        }

        // With duration 3, the paints that leave tick at 1 and 2 return early, and the third
        // resets tick and moves on, so each frame shows for three paints.
        tick++;

        if ((frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 1] & 0xff) > tick) {
            return;
        }

        tick = 0;
        frameIndex++;

        if (animations[sheet][animation * 2] > frameIndex) {
            return;
        }

        // Past the last record of the group, the animation loops back to its first frame.
        frameIndex = 0;
    }

    /**
     * Switching to another group restarts it at frame 0, tick 0. Asking for the current group
     * keeps its progress, so calling this on every update does not stall the animation.
     */
    final void setAnimation(int i) {
        if (i > animations[sheet].length / 2) {
            return;
        }

        if (i == animation) {
            return;
        }

        animation = i;
        frameIndex = 0;
        tick = 0;
    }


    /**
     * True on the group's last frame when that frame holds, or when tick is one below its duration
     * so that the next paint wraps to frame 0; with duration 3 that is tick 2.
     */
    final boolean isLastFrame() {
        if (frameIndex != animations[sheet][animation * 2] - 1) {
            return false;
        }

        if (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 1] == 0) {
            return true;
        }

        if (tick != (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 1] - 1 & 0xff)) {
            return false;
        }

        return true;
    }

    final boolean isAnimation(int i) {
        return animation == i;
    }

    /**
     * Returns the current record's event code only while tick equals the record's event tick, and
     * 255 otherwise.
     */
    final short getEvent() {
        if (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 2] == 255) {
            return 255;
        }

        if (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 2] != tick) {
            return 255;
        }

        return (short) (frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4 + 3] & 0xff);
    }

    /**
     * Gives left, top, right and bottom in the sprite's own fixed-point coordinates, without
     * parent offsets, for the frame box at byte offset i. Mirroring moves the box across the
     * anchor just as paint does.
     */
    private final int[] frameBounds(int i) {
        int[] bounds = new int[4];

        if ((attributes & 1) != 0) {
            bounds[0] = x + (frameBoxes[sheet][i + 2] << 8) - (frameBoxes[sheet][i] << 8);
            bounds[2] = x + (frameBoxes[sheet][i + 2] << 8);
        } else {
            bounds[0] = x - (frameBoxes[sheet][i + 2] << 8);
            bounds[2] = x - (frameBoxes[sheet][i + 2] << 8) + (frameBoxes[sheet][i] << 8);
        }

        bounds[1] = y - (frameBoxes[sheet][i + 3] << 8);
        bounds[3] = y - (frameBoxes[sheet][i + 3] << 8) + (frameBoxes[sheet][i + 1] << 8);

        return bounds;
    }

    /**
     * Uses the animation and frame saved by the last paint.
     */
    final int[] getPreviousBounds() {
        return frameBounds((frameInfo[sheet][(animations[sheet][savedAnimation * 2 + 1] + savedFrameIndex) * 4] & 0xff) * 4 & 0xfff);
    }


    final int[] getBounds() {
        return frameBounds((frameInfo[sheet][(animations[sheet][animation * 2 + 1] + frameIndex) * 4] & 0xff) * 4 & 0xfff);
    }

    /**
     * Index i counts whole elements, and all three widths share the same bytes: readInt(1) covers
     * bytes 4 to 7, which are also shorts 2 and 3.
     */
    final int readInt(int i) {
        return data[i * 4] & 0xff | data[i * 4 + 1] << 8 & 0xff00 | data[i * 4 + 2] << 16 & 0xff0000 | data[i * 4 + 3] << 24 & -16777216;
    }

    final short readShort(int i) {
        return (short) (data[i * 2] & 0xff | data[i * 2 + 1] << 8 & 0xff00);
    }

    final byte readByte(int i) {
        return data[i];
    }

    final void writeInt(int i, int value) {
        data[i * 4] = (byte) (value & 0xff);
        data[i * 4 + 1] = (byte) (value >> 8 & 0xff);
        data[i * 4 + 2] = (byte) (value >> 16 & 0xff);
        data[i * 4 + 3] = (byte) (value >> 24 & 0xff);
    }

    final void writeShort(int i, short value) {
        data[i * 2] = (byte) (value & 0xff);
        data[i * 2 + 1] = (byte) (value >> 8 & 0xff);
    }

    final void writeByte(int i, byte value) {
        data[i] = value;
    }

    /**
     * First rejects anchors far outside the screen, then tests whether the current frame box,
     * moved by the parent offsets, overlaps the 176 by 176 view.
     */
    final boolean isVisible() {
        int ox = 0;
        int oy = 0;

        for (Entity ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
            ox += ancestor.x >> 8;
            oy += ancestor.y >> 8;
        }

        // Allows a 50-pixel margin on each side of the 176-pixel view before the box test.
        if (x >> 8 > 226 - ox) {
            return false;
        }

        if (x >> 8 < -50 - ox) {
            return false;
        }

        if (y >> 8 > 226 - oy) {
            return false;
        }

        if (y >> 8 < -50 - oy) {
            return false;
        }

        int[] bounds = getBounds();
        // Subtracting 176 from left and top lets one sign test check left < 176 and top < 176,
        // alongside right > 0 and bottom > 0.
        bounds[0] = (bounds[0] >> 8) + ox - 176;
        bounds[1] = (bounds[1] >> 8) + oy - 176;
        bounds[2] = (bounds[2] >> 8) + ox;
        bounds[3] = (bounds[3] >> 8) + oy;

        if (bounds[0] < 0 && bounds[1] < 0 && bounds[2] > 0 && bounds[3] > 0) {
            return true;
        }

        return false;
    }
}
