package app.effects;

public final class Settings
{
  private int mode = 0;
  private int scale = 1;
  private int offset = 0;

}
