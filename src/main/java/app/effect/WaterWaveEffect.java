package app.effect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.bitmap.PixelBitmap;
import app.effects.Settings;
import app.effects.WaveEffect;

public final class WaterWaveEffect {
    private PixelBitmap sourceWave;
    private WaveEffect rippleField;
    private PixelBitmap bufferWave;
    private PixelBitmap frameWave;
    private Settings rippleMap;
    private int phase;
    private int rippleSize;
    private int rippleDepth;
    private int phaseStep;

    /**
     * Initialize wave effect.
     */
    public final void init(Image source, int offsetX, int offsetY, int strength) {
        if (source == null) {
            throw new NullPointerException();
        }
        try {
            this.phase = 0;
            this.rippleDepth = 2;
            this.rippleSize = 5;
            this.phaseStep = 1;
            this.sourceWave = new PixelBitmap(source);
            this.bufferWave = new PixelBitmap();
            this.rippleMap = new Settings();
            this.rippleField = new WaveEffect();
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
            this.rippleField.setPhase(this.phase);
            this.rippleField.setAmplitude(this.rippleSize);
            this.rippleField.setSegments(this.rippleDepth);
            if (this.frameWave == null) {
                this.frameWave = this.rippleField.apply(this.sourceWave);
                return;
            }
            this.bufferWave.copyFrom(this.frameWave);
            this.bufferWave.clearRect(0, 0, this.bufferWave.getWidth(), this.bufferWave.getHeight(), 0);
            this.rippleField.applyTo(this.sourceWave, this.frameWave);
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
                this.frameWave.drawAnchored(graphics, 0, -15, 20, true);
            }
        } catch (Exception e) {
            System.out.println("ImageWaterWave paint error");
            e.printStackTrace();
        }
    }
}
