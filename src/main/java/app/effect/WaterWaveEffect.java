/*
 * Animates a rippling copy of an image. init wraps the source in a PixelBitmap and builds the wave
 * tools, tick advances the phase and renders the next frame, and paint draws the latest frame.
 * init must run before tick, which uses the objects it creates. paint draws nothing until the
 * first tick has produced a frame. Exceptions inside each try are printed, not rethrown.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.bitmap.PixelBitmap;
import app.effects.WaveSettings;
import app.effects.WaveEffect;

public final class WaterWaveEffect {
    private PixelBitmap sourceWave;
    private WaveEffect waveEffect;
    private PixelBitmap bufferWave;
    private PixelBitmap frameWave;
    private WaveSettings waveSettings;
    /**
     * Advanced by phaseStep on each tick and handed to the effect.
     */
    private int phase;
    private int amplitude;
    private int segments;
    private int phaseStep;

    /**
     * Initialize wave effect.
     */
    public final void init(Image source, int offsetX, int offsetY, int strength) {
        // A null source fails here, outside the try, so the exception reaches the caller.
        if (source == null) {
            throw new NullPointerException();
        }
        try {
            this.phase = 0;
            this.segments = 2;
            this.amplitude = 5;
            this.phaseStep = 1;
            this.sourceWave = new PixelBitmap(source);
            this.bufferWave = new PixelBitmap();
            this.waveSettings = new WaveSettings();
            this.waveEffect = new WaveEffect();
        } catch (Exception e) {
            System.out.println("init at ImageWaterWave error");
            e.printStackTrace();
        }
    }

    /**
     * Update wave effect.
     */
    public final void tick(int tickValue) {
        try {
            this.phase += this.phaseStep;
            this.waveEffect.setPhase(this.phase);
            this.waveEffect.setAmplitude(this.amplitude);
            this.waveEffect.setSegments(this.segments);
            // The first tick builds the frame bitmap with apply and returns; later ticks render
            // into that same bitmap with applyTo.
            if (this.frameWave == null) {
                this.frameWave = this.waveEffect.apply(this.sourceWave);
                return;
            }
            this.bufferWave.copyFrom(this.frameWave);
            this.bufferWave.clearRect(0, 0, this.bufferWave.getWidth(), this.bufferWave.getHeight(), 0);
            this.waveEffect.applyTo(this.sourceWave, this.frameWave);
        } catch (Exception e) {
            System.out.println("error at ImageWaterWave repaint");
            e.printStackTrace();
        }
    }

    /**
     * Paint wave effect.
     */
    public final void paint(Graphics graphics, int originX, int originY, int anchor) {
        try {
            if (this.frameWave != null) {
                this.frameWave.drawAnchored(graphics, 0, -15, Graphics.TOP | Graphics.LEFT, true);
            }
        } catch (Exception e) {
            System.out.println("ImageWaterWave paint error");
            e.printStackTrace();
        }
    }
}
