import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameplayTest
{

  @Test
  public void aDropScoresTheCellsOnTheBoardAndTheNextRowStartsOneUpAsWide()
  {
    BoardScreen board = play();
    // one cell of the bottom row is off the left edge
    drop(board, -1);
    assertEquals(2, board.score);
    assertEquals(board.rows - 2, board.pieceRow);
    assertEquals(2, board.pieceWidth);
    drop(board, 0);
    assertEquals(4, board.score);
    assertEquals(board.rows - 3, board.pieceRow);
    assertEquals(2, board.pieceWidth);
  }

  @Test
  public void anOverhangFlashesThenOnlyThePartOverTheRowBelowStays()
  {
    BoardScreen board = play();
    drop(board, 2);
    // one cell out on the right
    drop(board, 3);
    assertEquals(Phone.FLASHING, board.phase);
    long start = System.currentTimeMillis();
    Phone.waitFor(() -> board.pieceRow == board.rows - 3);
    assertTrue(System.currentTimeMillis() - start >= 1500);
    assertEquals(3, board.lastRowColumn);
    assertEquals(2, board.pieceWidth);
    assertEquals(5, board.score);
    // one cell out on the left
    drop(board, 2);
    Phone.waitFor(() -> board.pieceRow == board.rows - 4);
    assertEquals(3, board.lastRowColumn);
    assertEquals(1, board.pieceWidth);
    assertEquals(6, board.score);
  }

  @Test
  public void placingTheTopRowCompletesTheLevelIntoTheNextOneWithTheScoreKept()
  {
    BoardScreen board = play();
    assertEquals(1, board.level);
    while (board.state == Phone.PLAYING)
      drop(board, 0);
    assertEquals(Phone.LEVEL_COMPLETE, board.state);
    Game.level = 1;
    Game.loadSettings();
    assertEquals(2, Game.level);
    // the finished level's picture
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PICTURE && Phone.pixel(1, 1) == 0x301860);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.START && board.level == 2);
    assertEquals("7 X 13 X 3", board.columns + " X " + board.rows + " X " + board.pieceWidth);
    assertEquals(36, board.score);
    // level 2's bottom row is even: one green cell at the left
    Phone.waitFor(() -> Phone.pixel(board.boardX + board.cellWidth / 2,
        board.boardY + (board.rows - 1) * board.cellHeight + board.cellHeight / 2) == 0x00FF00);
  }

  @Test
  public void gameOverShowsTheScoreThenTheBestAndSavesTheBestOnlyWhenBeaten()
  {
    Game.highScore = 0;
    BoardScreen board = play();
    drop(board, 0);
    // nothing rests on the row below
    drop(board, 4);
    Phone.waitFor(() -> board.state == Phone.GAME_OVER);
    assertEquals(3, board.score);
    Game.highScore = 0;
    Game.loadSettings();
    assertEquals(3, Game.highScore);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.BEST_SCORE);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.START);
    assertEquals(0, board.score);

    // a lower score leaves the best as it was, in memory and saved
    Game.highScore = 10;
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PLAYING);
    drop(board, 0);
    drop(board, 4);
    Phone.waitFor(() -> board.state == Phone.GAME_OVER);
    assertEquals(10, Game.highScore);
    Game.loadSettings();
    assertEquals(3, Game.highScore);
  }

  // starts the game and its play
  private static BoardScreen play()
  {
    BoardScreen board = Phone.start();
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.state == Phone.PLAYING);
    return board;
  }

  // holds the moving row at column and drops it
  private static void drop(BoardScreen board, int column)
  {
    int row = board.pieceRow;
    Phone.between(() -> { board.stepTicks = board.stepTimer = Phone.FROZEN; board.pieceColumn = column; });
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> board.pieceRow != row || board.phase == Phone.FLASHING || board.state != Phone.PLAYING);
  }
}
