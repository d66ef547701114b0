/*
 * Drives the game as a full-screen canvas. run() asks for a repaint about every 70 ms until
 * requestStop is called. Each paint either advances StartupLoader while its loadStep is zero or
 * more, or, once loadStep is negative, hands the frame to GoldMineGame. The key callbacks record
 * the latest key codes and set per-digit bits, and paint consumes them around each game frame. The
 * static drawing helpers use the static graphics field, which paint sets only for the length of
 * one frame, so they work only when called from inside paint. Saved progress lives in a 921-byte
 * buffer that loadRecord fills from record 1 of a record store and saveRecord writes back.
 */
package app.dialog;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import app.media.SoundClip;
import game.GoldMineGame;
import game.StartupLoader;
import game.STA;

public final class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Static, so the static helpers and hideNotify reach the game built by the most recent
     * constructor call.
     */
    private static  GoldMineGame game;

    public static  Font textFont             = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    public static  int fontHeight            =  textFont.getHeight();
  
    /**
     * Copied from pendingKey once per frame in paint, so the game sees at most one new key per
     * frame.
     */
    public static  int currentKey;
    public static  int lastKeyPressed;
  
    private static  int lastKeyReleased;
    private static  int pendingKey;
    /**
     * Counts painted game frames since the last key press; keyPressed resets it and each game
     * frame adds one.
     */
    public static  int idleFrames;

    /**
     * Bit i stands for the digit i returned by GoldMineGame.keyToDigit. paint clears only bits 0
     * to 19, so digits must stay below 20.
     */
    private static  int heldKeyBits;
    private static  int keyPressBits;
    private static  int keyReleaseBits;
    public static int soundVolume            =  50;
    
    private static  boolean stopRequested;
    /**
     * Set by hideNotify. Cleared by setResumeOnShow, or in paint when key -6 arrives while paused.
     */
    private static  boolean paused;
    private static  boolean resumeOnShow;
    
    public static  Graphics graphics;
    private static  Sprite sprite;
    /**
     * A 10x10 placeholder that the sprite is given back after each transformed draw.
     */
    private static  Image blankImage;

    /**
     * Counts frames modulo 140 to space out garbage collection.
     */
    private  int frameCount;
    private static  SoundClip currentClip;
    private static  Random random;
    /**
     * Stays null until loadRecord runs; every read and write helper indexes it directly.
     */
    private static  byte[] saveData;

    public GameCanvas()
    {
        game = new GoldMineGame( this );
        // 268435455 marks "no key"
        currentKey = 268435455;
        lastKeyPressed = 268435455;
        lastKeyReleased = 268435455;
        pendingKey = 268435455;
        idleFrames = 0;
        heldKeyBits = 0;
        keyPressBits = 0;
        keyReleaseBits = 0;
        stopRequested = false;
        random = new Random( System.currentTimeMillis() );
        setResumeOnShow( true );
        getWidth();
        getHeight();
    }

    public static void requestStop()
    {
        stopRequested = true;
    }

    /**
     * The loop runs on the caller's thread while holding the canvas lock. repaint only queues a
     * paint, and the inner loop sleeps in 10 ms steps until the 70 ms budget passes, so frames are
     * requested at most about 14 times a second. The application is destroyed once the loop ends,
     * whether by requestStop or by an exception.
     */
    public final synchronized void run()
    {
        try
        {
            while( !stopRequested )
            {
                long deadline = System.currentTimeMillis() + 70L;
                repaint();
                while( deadline > System.currentTimeMillis() )
                {
                    try
                    {
                         Thread.sleep( 10L );
                    }
                    catch( Exception ex )
                    {
                         ex.printStackTrace();
                    }
                }
            }
        }
        catch( Exception localException )
        {
        }
        STA.instance.notifyDestroyed();
    }

    public final void showNotify()
    {
    }

    public static void setResumeOnShow( boolean resume )
    {
        resumeOnShow = resume;
        paused = false;
       }
    /**
     * Returns early when already paused, so a repeated hide calls rememberSound only once per
     * pause.
     */
    public final void hideNotify()
    {
        if( paused ) { return; }
        paused = true;
        if( game != null )
        {
            game.rememberSound();
        }
    }

    /**
     * Example: a key mapped to digit 5 sets bit 0x20 in both keyPressBits and heldKeyBits.
     */
    protected final void keyPressed( int keyCode )
    {
        pendingKey = keyCode;
        lastKeyPressed = keyCode;
        idleFrames = 0;
        int digit;
        if( ( digit = GoldMineGame.keyToDigit( keyCode )) > -1 )
        {
            keyPressBits |= 1 << digit;
            heldKeyBits |= 1 << digit;
        }
    }

    /**
     * Only the release bit is set here. The held bit is cleared in paint after the game frame, so
     * a digit pressed and released between two frames is still held for that one frame.
     */
    protected final void keyReleased( int keyCode )
    {
        lastKeyReleased = keyCode;
        int digit;
        if( ( digit = GoldMineGame.keyToDigit( keyCode )) > -1 )
        {
            keyReleaseBits |= 1 << digit;
        }
    }

    public final void paint( Graphics g )
    {
        graphics = g;
        // The sprite is created on the first paint and reused by drawImageTransformed for the life
        // of the class.
        if( sprite == null )
        {
            blankImage = Image.createImage( 10, 10 );
            sprite = new Sprite( blankImage );
        }
        // Resets the clip to the full 240x320 area; fillScreen and the clip-restoring helpers
        // assume the same size.
        graphics.setClip( 0, 0, 240, 320 );
        graphics.setFont( textFont );
        // While paused, only the loader updates and no game frame is drawn. Key -6 resumes play
        // and replays the remembered sound. All key fields are reset so that the resuming key
        // never reaches the game.
        if( paused && resumeOnShow )
        {
            StartupLoader.update();
            if( pendingKey == -6 )
            {
                paused = false;
                if( game != null )
                {
                    GoldMineGame.replaySavedSound();
                }
            }
            lastKeyReleased = lastKeyPressed = pendingKey = 268435455;
            return;
        }
        // A negative loadStep means loading has finished and game frames can run.
        if( StartupLoader.loadStep < 0 )
        {
            game.applyPendingScreen();
            currentKey = pendingKey;
            pendingKey = 268435455;
            for( int i = 0; i < 20; i++ )
            {
                keyPressBits &= ~( 1 << i );
            }
            game.paint( graphics );
            idleFrames++;
            // Cleared after game.paint, so the game can still read lastKeyPressed in the frame in
            // which the key was released.
            if( lastKeyReleased != 268435455 )
            {
                lastKeyReleased = 268435455;
                lastKeyPressed = 268435455;
            }
            // For each released digit, both the release bit and the held bit are dropped; digits
            // with no release stay held across frames.
            for( int i = 0; i < 20; i++ )
            {
                if(( keyReleaseBits >> i & 1 ) > 0 )
                {
                    keyReleaseBits &= ~( 1 << i );
                    heldKeyBits &= ~( 1 << i );
                }
            }
            // At 70 ms per frame, 140 frames trigger System.gc about every 9.8 seconds.
            this.frameCount++;
            this.frameCount %= 140;
            if( this.frameCount == 0 )
            {
                System.gc();
            }
        }
        else
        {
            // The key is consumed during loading too, so keys pressed while loading are not
            // replayed to the game afterwards.
            currentKey = pendingKey;
            pendingKey = 268435455;
            try
            {
                StartupLoader.load();
            }
            catch( Exception ex )
            {
                System.out.println( new StringBuffer().append( "Loading Err @ " ).append( StartupLoader.loadStep ).toString() );
                ex.printStackTrace();
            }
            if( lastKeyReleased != 268435455 )
            {
                lastKeyReleased = 268435455;
                lastKeyPressed = 268435455;
            }
        }
        // Dropped so that no drawing helper keeps using this Graphics after the frame ends.
        graphics = null;
    }

    public static void fillScreen( int color )
    {
        graphics.setColor( color );
        graphics.fillRect( 0, 0, 240, 320 );
    }

    /**
     * Shows a clipW x clipH window of the image, starting at (offsetX, offsetY), at screen point
     * (x, y). Example: offset (20, 0), clip 10x10 at (100, 50) draws the image at (80, 50), so
     * only source columns 20 to 29 appear. Afterwards the clip is set back to the full screen, not
     * to the caller's earlier clip.
     */
    public static void drawImageInClip( Image image, int x, int y, int offsetX, int offsetY, int clipW, int clipH )
    {
        graphics.setClip( x, y, clipW, clipH );
        graphics.drawImage( image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT );
        graphics.setClip( 0, 0, 240, 320 );
    }

    /**
     * Sprite positions by its top-left corner, so the MIDP anchor is turned into a corner first:
     * HCENTER (1) or RIGHT (8) moves x left, and VCENTER (2) or BOTTOM (32) moves y up. Example: a
     * 40x20 image with HCENTER|BOTTOM at (120, 300) is placed at (100, 280).
     */
    public static void drawImageTransformed( Image image, int x, int y, int anchor, int transform )
    {
        if( transform == 0 )
        {
            graphics.drawImage( image, x, y, anchor );
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int px = x;
        int py = y;
        switch( anchor & 0xd )
        {
            case 1:
                px = x - ( width >> 1 );
                break;
            case 8:
                px = x - width;
                break;
        }
        switch( anchor & 0x32 )
        {
            case 2:
                py = y - ( height >> 1 );
                break;
            case 32:
                py = y - height;
                break;
        }
        // Putting back the blank image and no transform leaves the shared sprite in a known state
        // for the next call.
        sprite.setImage( image, width, height );
        sprite.setTransform( transform );
        sprite.setPosition( px, py );
        sprite.paint( graphics );
        sprite.setImage( blankImage, 10, 10 );
        sprite.setTransform( 0 );
    }

    public static void drawImageAnchored( Image image, int x, int y, int anchor )
    {
        drawImageTransformed( image, x, y, anchor, 0 );
    }

    public static void drawImageMirrored( Image image, int x, int y, int anchor )
    {
        // Transform 2 is Sprite.TRANS_MIRROR, a left-right flip.
        drawImageTransformed( image, x, y, anchor, 2 );
    }

    public static void drawImageFlipped( Image image, int x, int y, int anchor )
    {
        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which gives an upside-down flip.
        drawImageTransformed( image, x, y, anchor, 1 );
    }

    /**
     * With volume 0 it returns before stopClip, so a clip that is already playing keeps going. A
     * null clip only stops the current one. currentClip is set only when prepare returns true and
     * start does not throw.
     */
    public static void playClip( SoundClip clip, boolean loop )
    {
        if(soundVolume == 0) return;
        stopClip();
        if( clip == null ) { return; }
        try
        {
            if( clip.prepare() )
            {
                clip.start();
                currentClip = clip;
            }
        }
        catch( Exception localException )
        {
        }
    }

    /**
     * Errors from stop are ignored, and currentClip is cleared in every case.
     */
    public static void stopClip()
    {
        if( currentClip != null )
        {
            try
            {
                currentClip.stop();
            }
            catch( Exception localException )
            {
            }
            currentClip = null;
        }
    }

    /**
     * Both ends are inclusive and max must not be below min. Example: min 3, max 7 gives a span of
     * 5, a remainder of 0 to 4, and a result of 3 to 7.
     */
    public static int randomInRange( int min, int max )
    {
        int abs;
        return ( abs = Math.abs( random.nextInt() )) % ( max - min + 1 ) + min;
    }

    /**
     * Acts as a range 0 to mask only when mask is one less than a power of two; for example, mask
     * 7 gives 0 to 7.
     */
    public static int randomMask( int mask )
    {
        return Math.abs( random.nextInt() ) & mask;
    }

    /**
     * Example: value 4, max 5 steps to 5, which reaches max, so it becomes 0 when wrapping and
     * stays at 4 otherwise.
     */
    public static int wrapIncrement( int value, int max, boolean wrap )
    {
        if( ++value >= max )
        {
            value = wrap ? 0 : max - 1;
        }
        return value;
    }

    /**
     * Example: value 0 steps to -1, which becomes max - 1 when wrapping and 0 otherwise.
     */
    public static int wrapDecrement( int value, int max, boolean wrap )
    {
        if( --value < 0 )
        {
            value = wrap ? max - 1 : 0;
        }
        return value;
    }

    /**
     * Overwrites record 1 with saveData, so loadRecord must have run first. Exceptions are
     * swallowed, which means a failed save goes unreported.
     */
    public static void saveRecord()
    {
        try
        {
            RecordStore store;
            if(( store = RecordStore.openRecordStore( "newgoldminer_v1.0.4", true )) == null ) { return; }
            store.setRecord( 1, saveData, 0, saveData.length );
            if( store != null )
            {
                store.closeRecordStore();
            }
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * An empty store gets a new zeroed 921-byte buffer added as its first record. Otherwise record
     * 1 is read back at whatever length it was stored. Errors are swallowed and leave saveData
     * unchanged.
     */
    public static void loadRecord()
    {
        try
        {
            RecordStore store;
            if(( store = RecordStore.openRecordStore( "newgoldminer_v1.0.4", true )) == null ) { return; }
            if( store.getNumRecords() == 0 )
            {
                saveData = null;
                saveData = new byte[921];
                store.addRecord( saveData, 0, 921 );
            }
            else
            {
                saveData = null;
                saveData = store.getRecord( 1 );
            }
            if( store != null )
            {
                store.closeRecordStore();
            }
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * Only pos >> 4 picks the byte and the low 4 bits are ignored; any index of 921 or more reads
     * as 0.
     */
    public static byte readSaveByte( int pos )
    {
        int index;
        if(( index = pos >> 4 ) < 921 )
        {
            return saveData[index];
        }
        return 0;
    }

    // pos packs the base offset in its upper bits and the byte count in its low 4 bits;
    // slot selects which slot of that width to read
    public static int readSaveBits( int pos, int slot )
    {
        int result = 0;
        int count = pos & 0xf;
        int base;
        int end;
        // The field starts at base + slot * count. Example: pos (100 << 4) | 2 = 1602 with slot 3
        // gives base 100, count 2, and bytes 106 and 107.
        if(( end = ( base = pos >> 4 ) + slot * count ) >= 921 )
        {
            return 0;
        }
        // Stops at byte 920, so a field that runs past the end returns only its low bytes.
        for( int p = end, k = 0; p < 921 && k < count; k++, p++ )
        {
            // Bytes are little-endian. Keep count at 4 or less, because Java masks int shift
            // distances to 5 bits and a fifth byte would be ORed into the lowest one.
            result |= ( 0xff & saveData[p] ) << ( k << 3 );
        }
        return result;
    }

    /**
     * Uses the same addressing as readSaveByte; indexes of 921 or more are silently skipped.
     */
    public static void writeSaveByte( byte value, int pos )
    {
        int index;
        if(( index = pos >> 4 ) < 921 )
        {
            saveData[index] = value;
        }
    }

    /**
     * Stores the low byte first and drops bytes of value beyond count. Example: 0x1234 with count
     * 2 writes 0x34 and then 0x12. The same 921-byte bound as readSaveBits applies.
     */
    public static void writeSaveBits( int value, int pos, int slot )
    {
        int count = pos & 0xf;
        int base;
        int end;
        if(( end = ( base = pos >> 4 ) + slot * count ) >= 921 )
        {
            return;
        }
        for( int p = end, k = 0; p < 921 && k < count; k++, p++ )
        {
            saveData[p] = (byte) ( 0xff & value );
            value >>= 8;
        }
    }
}
