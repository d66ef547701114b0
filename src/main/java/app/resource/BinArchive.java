package app.resource;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.graphics.GraphicsUtil;
import app.graphics.ImageDecoder;
import game.GoldMineGame;

/**
 * The file layout is one bias byte, an unsigned short count, one int offset per entry, then the
 * entry bytes. Stored values carry the bias and are corrected when read.
 */
public final class BinArchive {
    // Backing byte data of the preloaded entries.
    private byte[] data;
    // Offsets of the entries into the data block.
    private int[] offsets;
    // Archive file name (for error reporting and re-opening).
    private String resourceName;
    // Header size: bias byte plus entry count short.
    private static final int OFFSET_OF_ENTRIES = 3;

    /**
     * This constructor leaves the stream open after the header; load closes it.
     */
    public BinArchive(String resourceName, int preloadIndex, int slots) throws IOException {
        this.resourceName = resourceName;
        this.preloadIndex = preloadIndex;
        this.slotCount = (short) slots;

        // open archive and read index
        stream = new DataInputStream(BinArchive.class.getResourceAsStream("/" + resourceName));
        // getResourceAsStream returns null for a missing file, so that case surfaces as a
        // NullPointerException at the first read rather than an IOException.
        readHeader();
    }

    public BinArchive(String resourceName) throws IOException {
        this.resourceName = resourceName;
        this.preloadIndex = 0;
        // With preloadIndex 0, readHeader skips the preload and the slot setup. The block read
        // next is sized by the last offset, which marks the end of the data, and its bytes keep
        // the bias. An empty table throws here.
        this.slotCount = 0;

        // Allocate stream
        stream = new DataInputStream(BinArchive.class.getResourceAsStream("/" + resourceName));
        // read index table
        readHeader();
        // preload all
        data = new byte[offsets[entryCount - 1]];
        // Read all bytes into the supplied array.
        stream.readFully(data);
        stream.close();
    }

    /**
     * Get offset (base on the raw entry index) in units from archive. Returns
     * -1 if index is out of range.
     */
    public final int getOffset(int index) {
        return (index >= 0 && index < entryCount) ? offsets[index] : -1;
    }

    /**
     * Return the data array.
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * Release buffers and images.
     */
    public final void release() {
        clearSlots();
        data = null;
        offsets = null;
    }

    /**
     * Read index (bias byte, entry count, offset table) from the file, then
     * optionally the data block up to the preload index.
     */
    private void readHeader() throws IOException {
        // First byte before entries
        offsetBias = stream.readUnsignedByte();

        // read entries
        entryCount = stream.readUnsignedShort() - offsetBias;
        offsets = new int[entryCount];
        for (int i = 0; i < entryCount; i++) {
            // Offset i is stored as the real offset plus bias times i. For example, bias 2 with a
            // stored count of 12 gives 10 entries, and a stored offset of 107 at i = 3 becomes
            // 101.
            offsets[i] = stream.readInt() - offsetBias * i;
        }

        // If preloadIndex > 0, read data block eagerly.
        if (preloadIndex <= 0) {
            return;
        }

        // Offsets are relative to the start of the entry bytes, so offsets[preloadIndex] is the
        // byte count before that entry. preloadIndex must be below entryCount.
        data = new byte[offsets[preloadIndex]];
        stream.readFully(data);
        // Remove byte bias
        for (int k = 0; k < data.length; k++) {
            // Byte arithmetic wraps, so subtracting the bias restores any stored byte.
            data[k] -= offsetBias;
        }

        // init image slot cache
        if (this.slotCount > 0) {
            slotImages = new Image[this.slotCount];
            slotKeys = new short[this.slotCount];
            slotOrder = new short[this.slotCount];
            slotModes = new byte[this.slotCount];
            slotScales = new int[this.slotCount];
            // reset caches
            clearSlots();
        }
    }

    /**
     * Open the archive stream positioned at the given entry index, skipping
     * the header, the offset table and the entry's offset.
     */
    public final DataInputStream openEntry(int index) throws IOException {
        closeStream();
        stream = new DataInputStream(BinArchive.class.getResourceAsStream("/" + resourceName));
        // A fresh resource stream starts at byte 0. The throwaway array is as large as the skipped
        // span: 3 header bytes, 4 per offset, then the entry's offset. Bytes read afterwards are
        // not bias-corrected.
        stream.readFully(new byte[OFFSET_OF_ENTRIES + (entryCount << 2) + offsets[index]]);
        return stream;
    }

    /**
     * Finish loading: close the stream the constructor left open.
     */
    public final void load() {
        closeStream();
    }

    /**
     * Close and invalidate the given data stream
    */
    public final void closeStream() {
        try {
            // Closing a null or already-closed stream is swallowed, so calling this twice is
            // harmless.
            stream.close();
        } catch (Exception ignored) {
        }
        stream = null;
    }

    /**
     * Clear cached images and reset cache metadata.
     */
    public final void clearSlots() {
        image = null;
        for (short i = 0; i < slotCount; i++) {
            slotKeys[i] = -1;
            // Ranks start as 0..slotCount-1, a permutation in which 0 marks the least recently
            // used slot.
            slotOrder[i] = i;
            slotModes[i] = -1;
            slotScales[i] = -1;
            slotImages[i] = null;
        }
    }

    /**
     * load image using default scale.
    */
    public final Image getImage(int index, byte mode) {
        return this.loadCached(index, mode, 100);
    }

    public final Image getImageScaled(int index, byte mode, int scale) {
        return this.loadCached(index, mode, scale);
    }

    /**
     * Load an image from the raw entry data at default scale.
     */
    public final Image getRawImage(int index) {
        // mode -1 means use raw image data.
        return this.loadCached(index, (byte) -1, 100);
    }

    /**
     * Core caching logic. Implements LRU-like ordering via slotOrder counters.
     */
    private Image loadCached(int index, byte mode, int scale) {
        // The public image field always ends up holding the image this call returns, which callers
        // read after getRawImage.
        image = null;
        if (this.slotCount > 0) {
            short slot = -1;
            // search existing cache entry
            for (short i = 0; i < this.slotCount; i++) {
                // A hit needs the same index, mode and scale, so one entry at another scale or
                // palette takes its own slot. Keys are shorts, so an index above 32767 never
                // matches and is decoded on every call.
                if (this.slotKeys[i] == index && this.slotModes[i] == mode && this.slotScales[i] == scale) {
                    slot = i;
                    break;
                }
            }
            // if not found, create new
            if (slot < 0) {
                // pick slot with order == 0 (oldest)
                short target = 0;
                // While the ranks stay a permutation, this loop always finds rank 0, and the image
                // in that slot is replaced.
                for (short i = 0; i < this.slotCount; i++) {
                    if (this.slotOrder[i] == 0) {
                        target = i;
                        break;
                    }
                }
                this.slotImages[target] = this.decodeImage(index, mode, scale);
                this.slotKeys[target] = (short) index;
                this.slotModes[target] = (byte) mode;
                this.slotScales[target] = scale;
                slot = target;
            }
            int highestOrder = this.slotOrder[slot];
            // Setting the slot to slotCount and decrementing every rank above its old one leaves
            // it at slotCount-1 and keeps the ranks a permutation. For example, ranks [0,1,2]
            // become [2,0,1] after slot 0 is used.
            this.slotOrder[slot] = this.slotCount;
            for (short i = 0; i < this.slotCount; i++) {
                if (this.slotOrder[i] > highestOrder) {
                    this.slotOrder[i]--;
                }
            }
            image = this.slotImages[slot];
        } else {
            image = this.decodeImage(index, mode, scale);
        }
        return image;
    }

    /**
     * Decode image from raw data or build from palette.
     */
    private Image decodeImage(int index, byte mode, int scale) {
        Image result = null;
        try {
            int dataStart = this.offsets[index];
            // Reading offsets[index + 1] means the last table value only marks the end. The last
            // index and out-of-range indices throw inside the try, get logged, and yield null.
            int dataLength = this.offsets[index + 1] - this.offsets[index];
            if (dataLength == 0) {
                return null;
            }
            // A negative mode decodes the bytes in place. Other modes copy the entry first: 100
            // uses the plain decoder, and any other value selects a palette whose own mode picks
            // the decoder.
            if (mode < 0) {
                // raw image creation
                result = Image.createImage(this.data, dataStart, dataLength);
            } else {
                byte[] temp = new byte[dataLength];
                System.arraycopy(this.data, dataStart, temp, 0, dataLength);
                if (mode == 100) {
                    result = ImageDecoder.decode(temp);
                } else {
                    switch (GoldMineGame.palettes[mode].mode) {
                        case 0:
                            result = ImageDecoder.decodeWithPalette(temp, 0, 0);
                            break;
                        case 1:
                            result = ImageDecoder.decodeWithPalette(temp, GoldMineGame.palettes[mode].primary, GoldMineGame.palettes[mode].secondary);
                            break;
                        case 2:
                            result = ImageDecoder.decodeWithFlag(temp, 0);
                            break;
                    }
                }
            }
            // A scale of 100 means unscaled; any other value goes through GraphicsUtil.scale.
            if (scale != 100) {
                result = GraphicsUtil.scale(result, scale);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ERR ").append(this.resourceName).toString());
            System.out.println(new StringBuffer().append("createRawTemp @ ").append(index).toString());
        }
        return result;
    }

    private int entryCount;
    private int preloadIndex;

    // Reusable input stream for reading entries.
    private DataInputStream stream;
    // Base offset bias used when adjusting stored offsets.
    private int offsetBias;
    // Number of image slots reserved for cached entries.
    private short slotCount;
    // list of cached image slot
    private Image[] slotImages;
    // Cache keys (entry index)
    private short[] slotKeys;
    // Cache LRU ordering counters
    private short[] slotOrder;
    // Mode associated with each slot's image (palette id or -1/100 special).
    private byte[] slotModes;
    // Scale associated with each cached image slot.
    private int[] slotScales;
    // last loaded/created image are stored here 
    public Image image;               
}
