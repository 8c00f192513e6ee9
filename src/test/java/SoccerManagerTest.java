/*
 * Starts the MIDlet in a headless MicroEmulator on its own thread, waits until its game screen is
 * current, and writes two small archive files for the archive tests. Tests then drive the shared
 * static state of SoccerManager, GameScreen, GameCanvas and Sprite directly, and restart starts
 * the MIDlet again before a test if an earlier test ended it. Timing tests count GameScreen.ticks
 * across a sleep. Drawing tests paint into an off-screen Image and read back pixels. The helpers
 * build sprite bytes in the layout that Sprite.decode reads.
 */
import static org.junit.Assert.*;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the MIDlet in MicroEmulator, headless and in this JVM, and drives it as the phone does.
 */
public class SoccerManagerTest {
    static SoccerManager midlet;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The emulator runs on a separate thread so this method can go on to poll it.
        Thread t = new Thread(() -> Headless.main(
                new String[]{"--rms", "memory", "--appclassloader", "system", "SoccerManager"}));
        // As a daemon the emulator thread does not keep the JVM alive once the tests end.
        t.setDaemon(true);
        t.start();
        // The loop polls every 20 ms and fails through assertTrue once 20 seconds have passed
        // without a current screen.
        long end = System.currentTimeMillis() + 20000;
        // SoccerManager's static commands need the device, so it is asked for first.
        while (DeviceFactory.getDevice() == null || SoccerManager.game == null
                || SoccerManager.display.getCurrent() == null) {
            assertTrue("the MIDlet did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The tests drive the very instance the emulator started, taken from its game screen.
        midlet = SoccerManager.game.midlet;
        // The test archives: 1 and 2 differ in entry "a" alone, at the same offset.
        archive(1, 0xF111);
        // Archive 2 differs only in the first palette colour of entry a: 0xF999 instead of 0xF111.
        archive(2, 0xF999);
    }

    // Sprite bytes: format, width, height, palette size, palette, then the pixel data.
    static byte[] image(int format, int w, int h, int[] palette, int[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Width, height and palette size are big-endian shorts, while each data value takes one
        // byte; image(3, 2, 1, two colours, two values) gives 1 + 2 + 2 + 2 + 4 + 2 = 13 bytes.
        out.writeByte(format);
        out.writeShort(w);
        out.writeShort(h);
        out.writeShort(palette.length);
        for (int i = 0; i < palette.length; i++) {
            out.writeShort(palette[i]);
        }
        for (int i = 0; i < data.length; i++) {
            out.writeByte(data[i]);
        }
        return bytes.toByteArray();
    }

    static void archive(int n, int colour) throws Exception {
        String[] names = {"a", "spr", "sprc", "b"};
        byte[][] entries = {
                image(3, 2, 1, new int[]{colour, 0xF222}, new int[]{0, 1}),
                image(3, 1, 1, new int[]{0xF000}, new int[]{0}),
                image(3, 2, 1, new int[]{0xF000}, new int[]{0, 0}),
                {(byte) 0x80, (byte) 0x81, 0x7F, (byte) 0xFE}};
        // Archive layout: an int entry count, then a 20-byte header per entry (a 12-byte name, an
        // int offset and an int length), then the entry bytes in the same order.
        DataOutputStream out = new DataOutputStream(
                new FileOutputStream("target/test-classes/data" + n + ".bin"));
        out.writeInt(names.length);
        // Data starts after the 4-byte count and four 20-byte headers, at 84, the dataStart that
        // archiveIndexAndReads expects; a takes 84 to 96, spr 97 to 106, sprc 107 to 117 and b 118
        // to 121.
        int offset = 4 + 20 * names.length;
        for (int i = 0; i < names.length; i++) {
            // Names are padded with spaces and cut to 12 characters; writeBytes keeps only the low
            // byte of each char.
            out.writeBytes((names[i] + "            ").substring(0, 12));
            out.writeInt(offset);
            out.writeInt(entries[i].length);
            offset += entries[i].length;
        }
        for (int i = 0; i < entries.length; i++) {
            out.write(entries[i]);
        }
        out.close();
    }

    @Before
    public void restart() {
        // After an exit the phone starts the MIDlet anew.
        if (SoccerManager.game == null) {
            // After an exit the next test gets a freshly started game rather than a null one.
            midlet = new SoccerManager();
            midlet.startApp();
        }
    }

    /**
     * The timer ticks every 100 ms, so 450 ms should hold about four ticks; the tests ask for at
     * least two to allow for scheduling delay.
     */
    static int ticksIn(int millis) throws Exception {
        int before = GameScreen.ticks;
        Thread.sleep(millis);
        return GameScreen.ticks - before;
    }

    static Object canvasCall(String name) throws Exception {
        // getCommands and getCommandListener are non-public methods declared on the emulator's
        // Displayable, so reflection is used to reach them.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(SoccerManager.canvas);
    }

    // Decodes a one-row image and gives its pixels.
    static short[] decode(int format, int w, int[] palette, int[] data) throws Exception {
        byte[] src = image(format, w, 1, palette, data);
        // Sprite.decode takes the bytes, their length and a null third argument here.
        return Sprite.decode(src, src.length, null).pixels;
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void startShowsSplashEveryTick() throws Exception {
        // Backlight level 100 comes from setBacklight(true) in GameScreen.initialize.
        assertEquals(2, midlet.platform);
        assertSame(SoccerManager.canvas, SoccerManager.display.getCurrent());
        assertEquals(100, DeviceControl.levels[0]);
        assertTrue(ticksIn(450) >= 2);
        GameCanvas canvas = SoccerManager.canvas;
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        // The 96 x 64 splash, centred on black.
        assertEquals(0xFF000000, pixel(screen, x - 49, y));
        assertEquals(0xFF33AA33, pixel(screen, x - 48, y - 32));
        assertEquals(0xFF33AA33, pixel(screen, x + 47, y + 31));
        assertEquals(0xFF000000, pixel(screen, x, y + 32));
    }

    @Test
    public void rightSoftKeyEndsGameOtherInputDoesNot() throws Exception {
        GameCanvas canvas = SoccerManager.canvas;
        canvas.keyPressed(Canvas.KEY_NUM5);
        // The left soft key, key 5, a key release and a tap all leave the game running; only -7,
        // which mapKey turns into 16, ends it.
        canvas.keyPressed(-6);
        canvas.keyReleased(-7);
        canvas.pointerPressed(88, 110);
        assertNotNull(SoccerManager.game);
        canvas.keyPressed(-7);
        assertNull(SoccerManager.game);
    }

    @Test
    public void exitStopsTheTicks() throws Exception {
        midlet.destroyApp(true);
        assertNull(SoccerManager.canvas);
        // No ticks over 350 ms show that the exit stopped the timer.
        assertEquals(0, ticksIn(350));
    }

    @Test
    public void pauseStopsTicksAndStartResumes() throws Exception {
        GameCanvas canvas = SoccerManager.canvas;
        midlet.pauseApp();
        assertEquals(0, ticksIn(350));
        midlet.startApp();
        // Resuming keeps the same canvas rather than building a new one.
        assertSame(canvas, SoccerManager.canvas);
        assertTrue(ticksIn(450) >= 2);
    }

    @Test
    public void mapKeyGivesGameKeyNumbers() {
        GameCanvas canvas = SoccerManager.canvas;
        for (int i = 0; i < 10; i++) {
            assertEquals(i, canvas.mapKey(Canvas.KEY_NUM0 + i));
        }
        assertEquals(15, canvas.mapKey(-6));
        assertEquals(16, canvas.mapKey(-7));
        assertEquals(14, canvas.mapKey(-10));
        // Direction keys are looked up through getKeyCode, so the test holds no device-specific
        // codes.
        assertEquals(10, canvas.mapKey(canvas.getKeyCode(Canvas.UP)));
        assertEquals(11, canvas.mapKey(canvas.getKeyCode(Canvas.DOWN)));
        assertEquals(12, canvas.mapKey(canvas.getKeyCode(Canvas.LEFT)));
        assertEquals(13, canvas.mapKey(canvas.getKeyCode(Canvas.RIGHT)));
        assertEquals(14, canvas.mapKey(canvas.getKeyCode(Canvas.FIRE)));
        // A key with no game number maps to -1.
        assertEquals(-1, canvas.mapKey(Canvas.KEY_POUND));
    }

    @Test
    public void softKeyCommandsOnPlatformsThreeAndFour() throws Exception {
        GameCanvas canvas = SoccerManager.canvas;
        // Platform 2 adds no commands.
        assertEquals(0, ((Vector) canvasCall("getCommands")).size());
        midlet.platform = 3;
        midlet.setupCommands();
        assertEquals(2, ((Vector) canvasCall("getCommands")).size());
        assertSame(midlet, canvasCall("getCommandListener"));
        // The commands are removed before the platform 4 check, so its count of 2 is not added to
        // the two from platform 3.
        canvas.removeCommand(SoccerManager.okCommand);
        canvas.removeCommand(SoccerManager.cancelCommand);
        midlet.platform = 4;
        midlet.setupCommands();
        assertEquals(2, ((Vector) canvasCall("getCommands")).size());
        // The OK command leaves the game running, while cancel ends it, as key 16 does.
        midlet.commandAction(SoccerManager.okCommand, canvas);
        assertNotNull(SoccerManager.game);
        midlet.commandAction(SoccerManager.cancelCommand, canvas);
        assertNull(SoccerManager.game);
    }

    @Test
    public void archiveIndexAndReads() {
        midlet.loadFile(1);
        assertEquals(4, SoccerManager.entryCount);
        assertEquals("spr", SoccerManager.names[1]);
        assertEquals(84, SoccerManager.dataStart);
        int b = SoccerManager.offsets[3];
        // Reading the 4 bytes of b moves dataStart from b to b + 4, here 118 to 122.
        midlet.readBytes(b, 4);
        assertEquals((byte) 0xFE, SoccerManager.buffer[3]);
        assertEquals(b + 4, SoccerManager.dataStart);
        // Backwards: the file is opened again.
        midlet.readBytes(84, 1);
        // Byte 84 is the format byte of entry a, 3.
        assertEquals(3, SoccerManager.buffer[0]);
        assertEquals(85, SoccerManager.dataStart);
    }

    @Test
    public void archiveLookUps() {
        midlet.loadFile(1);
        assertEquals(2, midlet.loadSprite("spr").getWidth());
        assertNull(midlet.loadSprite("none"));
        // Byte pairs join big-endian: 0x80 and 0x81 give 0x8081.
        assertArrayEquals(new short[]{(short) 0x8081, (short) 0x7FFE}, midlet.loadShorts("b"));
    }

    @Test
    public void loadSpriteReadsOnlyWhenItsBytesAreGone() {
        midlet.loadFile(1);
        midlet.loadSprite("a");
        byte[] read = SoccerManager.buffer;
        assertEquals((short) 0xF111, midlet.loadSprite("a").pixels[0]);
        // The same buffer object after the second load shows that no new read took place.
        assertSame(read, SoccerManager.buffer);
        midlet.loadShorts("b");
        // After b replaced the buffer contents, a must be read again and still decodes to 0xF111.
        assertEquals((short) 0xF111, midlet.loadSprite("a").pixels[0]);
        // Archive 2 holds other bytes at the same offset.
        midlet.loadFile(2);
        // Because archive 2 holds other bytes at the same offset, 0xF999 shows that the loaded
        // bytes were not reused after the switch.
        assertEquals((short) 0xF999, midlet.loadSprite("a").pixels[0]);
    }

    @Test
    public void paletteStringReplacesTheFirstColoursKeepingAlpha() {
        midlet.loadFile(1);
        short[] pixels = midlet.loadSprite("a", "F0A0B0").pixels;
        // Colour 0 keeps its alpha F and takes F, A and B from the three hex pairs; colour 1,
        // which the string does not cover, stays 0xF222.
        assertEquals((short) 0xFFAB, pixels[0]);
        assertEquals((short) 0xF222, pixels[1]);
    }

    @Test
    public void decodeEachFormat() throws Exception {
        int[] two = {0xF001, 0xF002};
        assertArrayEquals(new short[]{(short) 0xF001, (short) 0xF002, (short) 0xF002},
                decode(0, 3, two, new int[]{0x01, 0x10}));
        short[] runs = decode(1, 17, two, new int[]{0x0F, 0x10});
        assertEquals((short) 0xF001, runs[15]);
        assertEquals((short) 0xF002, runs[16]);
        int[] many = new int[32];
        for (int i = 0; i < 32; i++) {
            many[i] = 0xF000 | i;
        }
        runs = decode(2, 9, many, new int[]{0xFF, 0x00});
        assertEquals((short) 0xF01F, runs[7]);
        assertEquals((short) 0xF000, runs[8]);
        // Format 3 takes one palette index per byte, so indices 1 and 0 give the colours in that
        // order.
        assertArrayEquals(new short[]{(short) 0xF002, (short) 0xF001}, decode(3, 2, two, new int[]{1, 0}));
        runs = decode(4, 257, two, new int[]{255, 1, 0, 0});
        assertEquals((short) 0xF002, runs[255]);
        assertEquals((short) 0xF001, runs[256]);
        // An unknown format leaves every pixel zero.
        assertArrayEquals(new short[2], decode(9, 2, two, new int[]{1, 1}));
    }

    @Test
    public void drawAndDrawFlippedOntoAnImage() throws Exception {
        byte[] src = image(3, 3, 1, new int[]{0xFF00, 0xF00F, 0x0F00}, new int[]{0, 1, 2});
        Sprite sprite = Sprite.decode(src, src.length, null);
        Image plain = Image.createImage(3, 1);
        sprite.draw(plain.getGraphics(), 0, 0);
        // 0xFF00 has alpha F and red F, so it becomes 0xFFFF0000; 0x0F00 has alpha 0, so the white
        // of the new mutable image shows through.
        assertEquals(0xFFFF0000, pixel(plain, 0, 0));
        assertEquals(0xFF0000FF, pixel(plain, 1, 0));
        assertEquals(0xFFFFFFFF, pixel(plain, 2, 0));
        Image flipped = Image.createImage(3, 1);
        sprite.drawFlipped(flipped.getGraphics(), 0, 0, true);
        // Flipped, the transparent third pixel lands in column 0 and the red first pixel in column
        // 2.
        assertEquals(0xFFFFFFFF, pixel(flipped, 0, 0));
        assertEquals(0xFFFF0000, pixel(flipped, 2, 0));
    }

    @Test
    public void screenClassAndParsers() {
        assertEquals(176, SoccerManager.canvas.getWidth());
        // A 176-wide screen gives class 2 and suffix c.
        assertEquals(2, SoccerManager.getScreenClass());
        assertEquals("c", SoccerManager.getScreenSuffix());
        // parseHex gives 16 times the first digit plus the second: 1 and F give 16 + 15 = 31.
        assertEquals(31, SoccerManager.parseHex('1', 'F'));
        assertEquals(160, SoccerManager.parseHex('A', '0'));
        assertEquals(42, SoccerManager.parseDecimal('4', '2'));
    }

    @Test
    public void backlightOnAndOff() {
        GameCanvas.setBacklight(false);
        assertEquals(0, DeviceControl.levels[0]);
        GameCanvas.setBacklight(true);
        assertEquals(100, DeviceControl.levels[0]);
    }
}
