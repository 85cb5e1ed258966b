import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{

  @Test
  public void startShowsTheLevelStartScreenAndFireStartsPlay()
  {
    BoardScreen board = Phone.start();
    // the last frame drew the blinking prompt when blink is off
    int screen[] = Phone.screen(() -> board.state == Phone.START && !board.blink);
    assertEquals("7 X 12 X 3", board.columns + " X " + board.rows + " X " + board.pieceWidth);
    // the first row shows one cell at the bottom right, in level 1's tint, over the grid
    int cellX = board.boardX + (board.columns - 1) * board.cellWidth;
    int cellY = board.boardY + (board.rows - 1) * board.cellHeight;
    int width = BoardScreen.screenWidth;
    assertEquals(0xFD00CF, screen[(cellY + board.cellHeight / 2) * width + cellX + board.cellWidth / 2]);
    assertEquals(0x787896, screen[(cellY + board.cellHeight / 2) * width + board.boardX]);
    assertEquals(0x101028, screen[width + 1]);
    // "Level 1" over "7 X 12 X 3" and the prompt, in white around the middle
    int middle = BoardScreen.screenHeight / 2;
    assertTrue(white(screen, middle - 2 * Settings.fontHeight, middle - Settings.fontHeight));
    assertTrue(white(screen, middle - Settings.fontHeight / 2, middle + Settings.fontHeight / 2));
    assertTrue(white(screen, middle + Settings.fontHeight, middle + 2 * Settings.fontHeight));

    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PLAYING && board.pieceColumn < board.columns - 1);
  }

  @Test
  public void theRowSlidesAStepAtTheLevelsStepTimeAndTurnsWithOneCellLeftOnTheBoard()
  {
    BoardScreen board = Phone.start();
    // the bottom row is odd, so it starts at the right and slides left
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PLAYING && board.pieceColumn < board.columns - 1);
    long start = System.currentTimeMillis();
    StringBuilder seen = new StringBuilder("6,").append(board.pieceColumn);
    for (int step = 1; step < 16; step++)
    {
      int last = board.pieceColumn;
      Phone.waitFor(() -> board.pieceColumn != last);
      seen.append(',').append(board.pieceColumn);
    }
    long step = (System.currentTimeMillis() - start) / 15;
    assertEquals("6,5,4,3,2,1,0,-1,-2,-1,0,1,2,3,4,5,6", seen.toString());
    // level 1 steps every 150 ms
    assertTrue("step " + step + " ms", step >= 120 && step <= 250);

    // the next row up is even, so it slides in from the left with one cell showing
    Phone.between(() -> board.stepTicks = Phone.FROZEN);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.pieceRow == board.rows - 2);
    assertEquals(1 - board.pieceWidth, board.pieceColumn);
    assertTrue(board.movingRight);
  }

  // whether some text shows between the rows top and bottom
  private static boolean white(int screen[], int top, int bottom)
  {
    for (int i = top * BoardScreen.screenWidth; i < bottom * BoardScreen.screenWidth; i++)
      if (screen[i] == 0xFFFFFF)
        return true;
    return false;
  }
}
