package support;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.dialog.GameCanvas;

/**
 * Headless MicroEmulator host for tests: game.STA is the current MIDlet (memory record store, loaded
 * by the system class loader, so the test and the emulator share the game classes),
 * and the test drives a GameCanvas frame by frame, without its thread.
 */
public final class Host {
    private static boolean started;
    private static Graphics graphics;

    private Host() {
    }

    public static synchronized void start() {
        // Only the first call boots the emulator; synchronized so concurrent callers cannot boot
        // it twice.
        if (!started) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "game.STA"});
            // Every frame paints into this one shared 240x320 off-screen image.
            graphics = Image.createImage(240, 320).getGraphics();
            started = true;
        }
    }

    public static GameCanvas canvas() {
        start();
        return new GameCanvas();
    }

    public static void frame(GameCanvas canvas) {
        // Paints on the caller's thread, so frames run in step with the test.
        canvas.paint(graphics);
    }

    public static void frames(GameCanvas canvas, int count) {
        for (int i = 0; i < count; i++) {
            frame(canvas);
        }
    }

    /** Presses and releases a key, then runs one frame (the frame that sees the key). */
    public static void press(GameCanvas canvas, int key) {
        try {
            // keyPressed and keyReleased are protected in Canvas, hence reflection and
            // setAccessible.
            Method pressed = GameCanvas.class.getDeclaredMethod("keyPressed", int.class);
            Method released = GameCanvas.class.getDeclaredMethod("keyReleased", int.class);
            pressed.setAccessible(true);
            released.setAccessible(true);
            pressed.invoke(canvas, key);
            released.invoke(canvas, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        frame(canvas);
    }
}
