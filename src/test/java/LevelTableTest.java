/*
 * Checks how BoardScreen reads integer lists from a resource and how a level past the end of its
 * table is set up.
 */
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
  public void levelsPastTheTableTakeItsLastEntryAndPicturesAndColoursCycle()
  {
    BoardScreen board = Phone.start();
    // /k20.hex has five levels
    Phone.between(() -> { board.level = 12; board.setup(true); });
    assertEquals("9 X 16 X 2", board.columns + " X " + board.rows + " X " + board.pieceWidth);
    // (90 << 16) / 1000 is 5898, the step time the test expects from the table's last entry.
    assertEquals((90 << 16) / 1000, board.stepTicks);
    // level 12 takes level 2's colours and level 3's pictures
    assertEquals(0x80FF80, board.lightColor);
    Phone.waitFor(() -> Phone.pixel(1, 1) == 0x281010);
  }
}
