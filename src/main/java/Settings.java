public class Settings
{

  // '*' completes the level when this is on; off in the shipped game
  public static boolean cheats = false;

  // the height of the font Game.drawText uses
  public static final int fontHeight = Game.font.getHeight();
  // the space between two lines of centred text
  public static final int lineGap = 4;
}
