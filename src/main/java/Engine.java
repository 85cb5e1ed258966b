/*
 * Runs the game's frame loop on its own thread and hands paint calls, key presses and releases to
 * the board. Each frame paints the board, then either ends the game when the board's next state is
 * EXIT_STATE or sleeps for delay milliseconds; board must be set before the thread starts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Engine extends Canvas implements Runnable
{

  // the left and right soft key codes
  public static final int selectKey = -6;
  public static final int backKey = -7;

  // the BoardScreen next state that leaves the game
  public static final int EXIT_STATE = 3;

  // milliseconds between frames
  public static int delay;

  public Game game;
  public BoardScreen board;
  public boolean running = true;

  public Engine(Game game)
  {
    this.game = game;
    setFullScreenMode(true);
  }

  public static void setDelay(int milliseconds)
  {
    delay = milliseconds;
  }

  public static int getDelay()
  {
    return delay;
  }

  public void run()
  {
    while (running)
    {
      repaint();
      // Blocks until paint has run, so each frame is on screen before the exit check.
      serviceRepaints();
      if (board.getNextState() == EXIT_STATE)
      {
        // destroyApp clears running, so the loop ends after this pass.
        game.destroyApp(true);
        game.notifyDestroyed();
      }
      else
      {
        try
        {
          Thread.sleep(delay);
        }
        catch (InterruptedException e)
        {
        }
      }
    }
  }

  protected void paint(Graphics graphics)
  {
    board.paint(graphics);
  }

  protected void keyPressed(int key)
  {
    board.handleKey(key, getGameAction(key));
  }

  protected void keyReleased(int key)
  {
    board.ignoreKey(key, getGameAction(key));
  }

  protected void hideNotify()
  {
    Game.ready = true;
  }
}
