import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelTableTest
{

  @Test
  public void everyValueNeedsItsCommaAndABadValueStopsTheRecord()
  {
    BoardScreen board = Phone.start();
    assertArrayEquals(new int[] {3, 5, 7}, board.loadInts("/records.txt", 0));
    assertArrayEquals(new int[] {3, 5}, board.loadInts("/records.txt", 1));
    assertArrayEquals(new int[] {4, 0, 0}, board.loadInts("/records.txt", 2));
  }

  @Test
  public void levelsPastTheTableUseItsLastEntry()
  {
    BoardScreen board = Phone.start();
    int columns[] = board.loadInts("/k20.hex", 0);
    board.level = columns.length + 5;
    assertEquals(columns[columns.length - 1], board.levelValue(BoardScreen.columnHeights));
    board.level = 1;
    assertEquals(7, board.levelValue(BoardScreen.columnHeights));
  }
}
