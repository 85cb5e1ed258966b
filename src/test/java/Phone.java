import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

// Test helper: runs the game on MicroEmulator's headless phone and drives it through the phone's
// own key, display and event paths. Each test class runs in its own JVM, so its own phone.
public class Phone
{

  public static final int FIRE = -5;
  public static final int SELECT = Engine.selectKey;
  public static final int BACK = Engine.backKey;
  public static final int STAR = '*';
  // a step timer that no row reaches while a test sets the board up
  public static final int FROZEN = Integer.MAX_VALUE;

  // BoardScreen's states and phases
  public static final int START = 0, PLAYING = 2, PAUSED = 3, LEVEL_COMPLETE = 4, PICTURE = 5;
  public static final int GAME_OVER = 8, BEST_SCORE = 10;
  public static final int MOVING = 1, FLASHING = 3;

  // starts the game as the phone does, the first time with MicroEmulator's headless launcher
  public static BoardScreen start()
  {
    Engine previous = Game.canvas;
    if (previous == null)
      Headless.main(new String[] {"--appclassloader", "system", "Game"});
    else
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    waitFor(() -> Game.canvas != previous && Game.canvas.isShown());
    return Game.canvas.board;
  }

  public static void press(int key)
  {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(key);
    display.keyReleased(key);
  }

  // runs a change on the phone's event thread, between two frames, and waits for it
  public static void between(Runnable change)
  {
    boolean done[] = {false};
    Display.getDisplay(Game.canvas.game).callSerially(() -> { change.run(); done[0] = true; });
    waitFor(() -> done[0]);
  }

  public static void waitFor(BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try
      {
        Thread.sleep(2);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  // the phone's screen, a colour a pixel, row by row, between the first two frames where when holds
  public static int[] screen(BooleanSupplier when)
  {
    int width = BoardScreen.screenWidth;
    int height = BoardScreen.screenHeight;
    int rgb[] = new int[width * height];
    boolean taken[] = {false};
    while (!taken[0])
      between(() ->
      {
        if (taken[0] = when.getAsBoolean())
          DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, width, 0, 0, width, height);
      });
    for (int i = 0; i < rgb.length; i++)
      rgb[i] &= 0xFFFFFF;
    return rgb;
  }

  public static int pixel(int x, int y)
  {
    return screen(() -> true)[y * BoardScreen.screenWidth + x];
  }
}
