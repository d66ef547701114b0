/*
 * Holds three integer settings with defaults and no accessors.
 */
package app.effects;

public final class WaveSettings
{
  private int mode = 0;
  private int scale = 1;
  private int offset = 0;

}
