/*
 * Shifts each column of a bitmap down by a sine-shaped amount. The output is twice the amplitude
 * taller, so every shifted row fits. Set amplitude, segments and phase first. apply allocates the
 * output, while applyTo writes into the given one, using the source width as its row stride.
 */
package app.effects;

import app.bitmap.PixelBitmap;
import app.gfx.math.TrigTable;

public final class WaveEffect
{
  private int amplitude = 0;
  private int segments = 1;
  private int phase = 0;

  public final PixelBitmap apply(PixelBitmap sourceBitmap)
  {
    return renderWave(sourceBitmap, null);
  }

  public final void setAmplitude(int i)
  {
    amplitude = i;
  }

  public final void setPhase(int i)
  {
    phase = i;
  }

  public final void setSegments(int i)
  {
    segments = i;
  }

  private PixelBitmap renderWave(PixelBitmap sourceBitmap, PixelBitmap outputBitmap)
  {
    int[] srcPixels = sourceBitmap.getPixels();
    if (outputBitmap == null)
    {
      outputBitmap = new PixelBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight() + (amplitude << 1));
    }
      int[] dstPixels = outputBitmap.getPixels();
      int width = sourceBitmap.getWidth();
      int height = sourceBitmap.getHeight();
      int offsetTable[] = new int[width];
      if (amplitude != 0)
      {
        int span = amplitude << 1;
        // Phase maps onto one period of 2 * amplitude, so amplitude 4 with phase 10 gives angle
        // 90. With width 240 and 2 segments, the angle steps 3 degrees per column. A segments
        // value of 0 or above the width divides by zero.
        int angle = (phase % span) * 360 / span;
        int angleStep = 360 / (width / segments);
        int baseOffset = span / 2;
        for (int x = 0; x < width; x++)
        {
            offsetTable[x] = baseOffset + (TrigTable.sinTable[(angle + 180) % 360] * amplitude >> 10);
            angle += angleStep;
        }
      }
      // When amplitude is 0, every offset stays 0 and rows are copied straight across.
      for (int y = 0; y < height; ++y)
          for (int x = 0; x < width; ++x)
              dstPixels[width * (y + offsetTable[x]) + x] = srcPixels[width * y + x];
      return outputBitmap;
  }

  public final PixelBitmap applyTo(PixelBitmap sourceBitmap, PixelBitmap targetBitmap)
  {
    return renderWave(sourceBitmap, targetBitmap);
  }

}
