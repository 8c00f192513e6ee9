/*
 * MIDlet entry point that keeps the display, canvas and game screen as shared statics and serves
 * resources from /dataN.bin archives. loadFile reads an archive's index into the names, offsets
 * and sizes arrays. findEntry looks up a name and leaves its offset and size in entryOffset and
 * entrySize, and readBytes then fills the shared buffer from that offset. loadData and loadSprite
 * try the name plus a screen-size suffix first, so a per-width variant wins over the plain entry.
 * startApp detects the platform and builds the game on the first start, and pauseApp and
 * destroyApp cancel the game timer.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SoccerManager
        extends MIDlet
        implements CommandListener {

    static final Command okCommand = new Command(" ", Command.OK, 1);
    static final Command cancelCommand = new Command(" ", Command.CANCEL, 0);

    static Display display;
    static GameCanvas canvas = null;
    static GameScreen game = null;

    /**
     * Set by startApp to 2, 3 or 4 for the detected device library, or 0 when none is found;
     * setupCommands reads it.
     */
    int platform = 0;
    static String[] names;
    static byte[] buffer;
    static int[] offsets;
    static int[] sizes;
    static int currentFile;
    static int entryCount;
    static int entryOffset;
    static int entrySize;
    /**
     * Current read position of reader, counted in bytes from the start of the archive; readBytes
     * uses it to decide whether to skip forward or reopen.
     */
    static int dataStart;
    /**
     * Archive offset of the entry now held in buffer, which lets loadSprite reuse it; release
     * resets it to 0.
     */
    static int loadedIndex;
    static DataInputStream reader = null;
    InputStream stream = null;

    public final DataInputStream openResource(String path) {
        stream = getClass().getResourceAsStream(path);
        return new DataInputStream(stream);
    }

    /**
     * loadFile, unload and backward seeks in readBytes all come through here, which also drops the
     * cached buffer.
     */
    public final void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            stream = null;
        }
        reader = null;
        buffer = null;
        loadedIndex = 0;
    }

    // Reads the archive index: entry count, then 12-byte name, offset and size per entry
    public final void loadFile(int n) {
        byte[] tmp = new byte[12];
        unload();
        try {
            currentFile = n;
            reader = openResource("/data" + n + ".bin");
            entryCount = reader.readInt();

            names = new String[entryCount];
            offsets = new int[entryCount];
            sizes = new int[entryCount];
            for (int i = 0; i < entryCount; i++) {
                for (int j = 0; j < 12; j++) {
                    tmp[j] = reader.readByte();
                }
                // trim strips the padding that fills shorter names out to 12 bytes.
                names[i] = new String(tmp).trim();
                offsets[i] = reader.readInt();
                sizes[i] = reader.readInt();
            }
            // The index is a 4-byte count plus 20 bytes per entry, so the reader now sits here;
            // for example, 3 entries end the index at byte 64.
            dataStart = entryCount * 20 + 4;
        } catch (Exception ignored) {
        }
    }

    public final void unload() {
        release();
        names = null;
        offsets = null;
        sizes = null;
    }

    // Reads count bytes at the given offset, reopening the file when seeking backwards
    public final void readBytes(int skip, int count) {
        try {
            // Offsets are absolute, so when the target is at or past the current position only the
            // gap is skipped.
            if (skip >= dataStart) {
                skip -= dataStart;
            } else {
                // The stream cannot seek backwards, so the file is reopened and read from byte 0.
                release();
                reader = openResource("/data" + currentFile + ".bin");
                dataStart = 0;
            }
            buffer = new byte[count];
            reader.skipBytes(skip);
            int bytesRead = 0;
            int read;
            do {
                read = reader.read(buffer, bytesRead, buffer.length - bytesRead);
                bytesRead += read;
            } while (read != -1 && bytesRead < buffer.length);
            // Leaves dataStart at the end of what was read; for example, position 64, target 100
            // and count 30 give a skip of 36 and a new position of 130.
            dataStart += skip + count;
        } catch (Exception ignored) {
        }
    }

    public final byte[] loadData(String name) {
        // On a 128-pixel-wide canvas, "logo" is first tried as "logob".
        int idx = findEntry(name + getScreenSuffix());
        if (idx < 0) {
            findEntry(name);
        }
        readBytes(entryOffset, entrySize);
        loadedIndex = entryOffset;
        return buffer;
    }

    protected final short[] loadShorts(String name) {
        byte[] src = loadData(name);
        // Byte pairs are combined big-endian, so 0x12, 0x34 gives 0x1234, and the result holds
        // entrySize/2 values.
        short[] dest = new short[entrySize >> 1];

        for (int i = 0; i < entrySize; i += 2) {
            dest[i >> 1] = (short) ((src[i] << 8) & 0xFF00 | src[i + 1] & 255);
        }
        return dest;
    }

    public final int findIndex(String name) {
        for (int i = 0; i < entryCount; i++) {
            if (name.compareTo(names[i]) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * On a hit, returns the archive offset and records the offset and size; on a miss, entryOffset
     * and entrySize keep their previous values.
     */
    public final int findEntry(String name) {
        int idx = findIndex(name);
        if (idx != -1) {
            entryOffset = offsets[idx];
            entrySize = sizes[idx];
            return offsets[idx];
        } else {
            return -1;
        }
    }

    public final Sprite loadSprite(String name, String hexStr) {
        Sprite result = null;
        int idx = findEntry(name + getScreenSuffix());
        if (idx < 0) {
            idx = findEntry(name);
        }
        if (idx >= 0) {
            // Rereads only when nothing is cached or the cache holds another entry; idx and
            // loadedIndex are both archive offsets.
            if (buffer == null || idx != loadedIndex) {
                readBytes(idx, entrySize);
                loadedIndex = idx;
            }
            result = Sprite.decode(buffer, entrySize, hexStr);
        }
        return result;
    }

    public final Sprite loadSprite(String name) {
        return loadSprite(name, null);
    }

    public final void setColor(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    /**
     * Buckets the canvas width: below 120 gives 0, below 170 gives 1, and anything wider gives 2.
     */
    public static int getScreenClass() {
        if (canvas.getWidth() < 120) {
            return 0;
        }
        return canvas.getWidth() < 170 ? 1 : 2;
    }

    public static String getScreenSuffix() {
        switch (getScreenClass()) {
            case 0:
                return "a";
            case 1:
                return "b";
            default:
                return "c";
        }
    }

    /**
     * Decodes two digits from '0'-'9' and 'A'-'F', high digit first, so ('1','F') gives 16 + 15 =
     * 31.
     */
    public static final int parseHex(char hi, char lo) {
        int hiNibble = (hi - (hi >= 'A' ? 55 : 48)) << 4;
        int loNibble = lo - (lo >= 'A' ? 55 : 48);
        return hiNibble + loNibble;
    }

    /**
     * ('4','2') gives 42.
     */
    public static final int parseDecimal(char hi, char lo) {
        return (hi - 48) * 10 + (lo - 48);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (game != null) {
            // OK and cancel are sent as keys 15 and 16, the same numbers GameCanvas gives the two
            // soft keys.
            if (cmd == okCommand) {
                game.keyPressed(15);
            } else if (cmd == cancelCommand) {
                game.keyPressed(16);
            }
        }

    }

    public void setupCommands() {
        // && binds tighter than ||, so commands are added on platform 3, or on platform 4 only
        // when the canvas is wider than 101 pixels.
        if (platform == 3 || platform == 4 && canvas.getWidth() > 101) {
            canvas.addCommand(okCommand);
            canvas.addCommand(cancelCommand);
            canvas.setCommandListener(this);
        }

    }

    public boolean isClassAvailable(String name) {
        boolean result = true;
        try {
            Class.forName(name);
        } catch (ClassNotFoundException ignored) {
            result = false;
        }

        return result;
    }

    public void startApp() {
        display = Display.getDisplay(this);
        // canvas is null on the first start and after destroyApp; any other start only shows the
        // splash again.
        if (canvas == null) {
            game = new GameScreen(this);
            // The libraries are checked in order, so the first one found decides the platform.
            if (isClassAvailable("com.nokia.mid.ui.FullCanvas")) {
                platform = 2;
            } else if (isClassAvailable("com.vodafone.v10.system.device.DeviceControl")) {
                platform = 3;
            } else {
                if (!isClassAvailable("javax.microedition.media.Manager")) {
                    platform = 0;
                } else {
                    platform = 4;
                }
            }

            canvas = new GameCanvas();
            game.initialize();
        } else {
            game.showSplash();
        }
        setupCommands();
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        // Cancelling the timer stops GameTask's ticks and repaints.
        game.timer.cancel();
        notifyPaused();
    }

    public void destroyApp(boolean conditional) {
        game.timer.cancel();
        game.destroy();
        // With game cleared, GameCanvas ignores any further paint and input events.
        game = null;
        canvas = null;
        unload();
        display.setCurrent(null);
        notifyDestroyed();
    }
}
