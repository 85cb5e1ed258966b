/*
 * Drives the running game through the phone's key and display paths to check that progress
 * survives quitting, that soft keys and hiding pause play, and that '*' only completes a level
 * with cheats on. Tests wait on board fields that the game thread changes, since key handling and
 * frames run off the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ProgressTest
{

  @Test
  public void theLevelReachedAndTheBestScoreComeBackAfterQuitting()
  {
    BoardScreen board = Phone.start();
    int level = Game.level;
    Settings.cheats = true;
    Phone.press(Phone.STAR);
    Phone.waitFor(() -> board.state == Phone.LEVEL_COMPLETE);
    // a game over that beats the best score
    Phone.between(() -> { board.score = Game.highScore + 5; board.checkHighScore(); });
    int best = Game.highScore;
    // The first right soft key pauses and the second ends the game.
    Phone.press(Phone.BACK);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Game));
    // Cleared so the values asserted after restarting can only come from the record store.
    Game.level = 1;
    Game.highScore = 0;
    BoardScreen restarted = Phone.start();
    assertEquals(level + 1, restarted.level);
    assertEquals(best, Game.highScore);
  }

  @Test
  public void softKeysPauseAndTheLeftOneResumesAtTheSameSpeed()
  {
    BoardScreen board = Phone.start();
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PLAYING);
    int delay = Engine.getDelay();
    Phone.press(Phone.SELECT);
    // Pausing changes the frame delay, which resuming must restore.
    Phone.waitFor(() -> board.state == Phone.PAUSED && Engine.getDelay() != delay);
    // the row stays over frames that would move it in play
    int column = board.pieceColumn;
    for (int frame = 0; frame < 3; frame++)
    {
      boolean blink = board.blink;
      // Each blink change means a frame ran while paused.
      Phone.waitFor(() -> board.blink != blink);
    }
    assertEquals(column, board.pieceColumn);
    Phone.press(Phone.SELECT);
    Phone.waitFor(() -> board.state == Phone.PLAYING);
    assertEquals(delay, Engine.getDelay());
    Phone.waitFor(() -> board.pieceColumn != column);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> board.state == Phone.PAUSED);
    Phone.press(Phone.SELECT);

    // soft keys do nothing on the level-complete screen
    Settings.cheats = true;
    Phone.press(Phone.STAR);
    Phone.press(Phone.SELECT);
    Phone.press(Phone.BACK);
    // An empty change waits until the key events above have been handled.
    Phone.between(() -> { });
    assertEquals(Phone.LEVEL_COMPLETE, board.state);
  }

  @Test
  public void theRightSoftKeyWhilePausedEndsTheGame()
  {
    BoardScreen board = Phone.start();
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> board.state == Phone.PAUSED);
    Phone.press(Phone.BACK);
    Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Game));
    // 3 is Engine.EXIT_STATE.
    assertEquals(3, board.getNextState());
    assertFalse(Game.canvas.running);
  }

  @Test
  public void hidingTheGameDuringPlayPausesIt()
  {
    BoardScreen board = Phone.start();
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PLAYING);
    Display display = Display.getDisplay(Game.canvas.game);
    // Showing another screen hides the canvas, whose hideNotify sets Game.ready.
    display.setCurrent(new Form("call"));
    Phone.waitFor(() -> !Game.canvas.isShown());
    display.setCurrent(Game.canvas);
    Phone.waitFor(() -> board.state == Phone.PAUSED);
    // ready is expected to be cleared once the board has paused.
    assertFalse(Game.ready);
  }

  @Test
  public void starCompletesTheLevelOnlyWithCheatsOn()
  {
    BoardScreen board = Phone.start();
    int level = Game.level;
    Settings.cheats = false;
    Phone.press(Phone.STAR);
    // Waits for the star key to be handled before checking nothing changed.
    Phone.between(() -> { });
    assertEquals(Phone.START, board.state);
    Settings.cheats = true;
    Phone.press(Phone.STAR);
    Phone.waitFor(() -> board.state == Phone.LEVEL_COMPLETE);
    assertEquals(level + 1, Game.level);
    assertEquals(level + 1, board.level);
  }
}
