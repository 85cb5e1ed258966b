/*
 * Runs a stacking game on a grid. A row of blocks slides sideways on the current row, and the fire
 * key places it; any part not resting on the row placed before flashes and is cut off, so the row
 * narrows until it reaches the top row or vanishes. setup sizes the board from per-level tables
 * and draws the background, grid lines and placed blocks into one shared off-screen image. paint
 * runs each frame: it calls update to restore and redraw only the moving piece, then draws the
 * text for the current state, while handleKey moves the state machine forward. state, phase, the
 * timers and the last placed row are shared by these methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardScreen
{

  /**
   * Copied from Game.level when the screen is made; nextLevel raises both, and setup and
   * levelValue read only this copy.
   */
  public int level = Game.level;
  /**
   * Stays 0 until requestExit sets it.
   */
  public int nextState = 0;

  /**
   * Sliding direction during the normal phase; in the flash phase it is reused as the toggle
   * described in update.
   */
  public boolean movingRight;
  /**
   * Piece width in cells. Each placement replaces it with the width actually kept, so within a
   * level it never grows.
   */
  public int pieceWidth;
  /**
   * Leftmost cell column of the piece; it may be negative, or past columns - pieceWidth, while the
   * piece slides partly off the board.
   */
  public int pieceColumn;
  public int pieceRow;

  /**
   * savedState and savedTimer hold the state and engine delay saved on pause; resumeState restores
   * both, and requestExit restores the delay.
   */
  public int savedState;

  public int darkColor, lightColor;

  /**
   * Chooses which case update runs; IDLE_PHASE freezes the board once a level is complete or the
   * game is over.
   */
  public byte phase;
  private static final byte IDLE_PHASE = 0;
  private static final byte NORMAL_PLAY_PHASE = 1;
  private static final byte DROP_PHASE = 2;
  private static final byte FLASH_PHASE = 3;

  public boolean blink;
  private static final int SPLASH_BLINK_DELAY = 200;
  private static final int NORMAL_PLAY_DELAY = 5;

  // x value that makes Game.drawText center the text
  private static final int CENTERED = 10000;

  /**
   * Time of the previous update in ms; 0 makes the next update count no elapsed time.
   */
  public long lastTick;

  /**
   * Column and width of the row placed last, which the next drop checks for overhang; the column
   * is never below 0.
   */
  public int lastRowColumn;
  public int lastRowWidth;

  /**
   * Counts down in 16.16 seconds to the next slide step or flash toggle; the step happens once it
   * goes below 0.
   */
  public int stepTimer;
  public int savedTimer;

  /**
   * Screen rectangle, one cell high, of the piece last drawn to the screen; update restores it
   * from bufferImage before drawing the piece again.
   */
  public int clipX, clipY, clipWidth;
  /**
   * When set, the next update copies the whole buffer to the screen; the text screens set it every
   * frame, so their old text is wiped.
   */
  public boolean dirty = true;

  /**
   * Read once when the class loads, so Game.canvas must already exist by then.
   */
  public static final int screenWidth = Game.canvas.getWidth();
  public static final int screenHeight = Game.canvas.getHeight();

  public int columns;
  public int rows;
  public int cellWidth;
  public int cellHeight;
  public int boardWidth;
  public int boardHeight;
  public int boardX;
  public int boardY;

  /**
   * Flash toggles done so far.
   */
  public int flashCount;
  private static final int MAX_FLASH_COUNT = 8;
  // 0.2 s in 16.16 fixed point
  private static final int FLASH_TICKS = 13107;
  /**
   * One slide step in 16.16 seconds. For example, 250 ms gives (250 << 16) / 1000 = 16384.
   */
  public int stepTicks;

  public String titleLabel;
  public String resumeLabel;
  public String exitLabel;
  public String blinkLabel;
  public String levelLabel;
  public String levelCompleteLabel;
  public String gameOverLabel;
  public String scoreLabel;
  public String highScoreLabel;

  /**
   * Drawn clipped to the inside of each cell; it is created after Picture.setTint so it takes the
   * level's colours.
   */
  public Picture blockPicture;
  /**
   * Full-screen picture shown between levels; handleKey loads it and setup clears it.
   */
  public Picture overlay;
  /**
   * Off-screen copy of the board holding the background, grid and placed rows; static, so it is
   * created once and reused by every setup.
   */
  public static Graphics bufferGraphics;
  public static Image bufferImage;

  public int state;
  private static final int SHOW_START_BACKGROUND_STATE = 0;
  private static final int START_NEW_PLAY_STATE = 1;
  private static final int PLAYING_STATE = 2;
  private static final int PAUSE_STATE = 3;
  private static final int LEVEL_COMPLETE_STATE = 4;
  private static final int SHOW_PICTURE_STATE = 5;
  /**
   * NEXT_LEVEL_STATE is reached only from DEFER_NEXT_LEVEL_STATE, one paint later.
   */
  private static final int DEFER_NEXT_LEVEL_STATE = 7;
  private static final int NEXT_LEVEL_STATE = 6;
  private static final int SHOW_SCORE_STATE = 8;
  private static final int RESTART_STATE = 9;
  private static final int SHOW_HIGH_SCORE_STATE = 10;

  public int score;
  /**
   * Per-level tables read through levelValue; static, so they are loaded from the resource only
   * once.
   */
  public static int columnCounts[];
  public static int rowCounts[];
  public static int rowWidths[];
  public static int stepTimes[];

  public BoardScreen()
  {
    setup(true);
  }

  public final void setup(boolean newGameData)
  {
    state = SHOW_START_BACKGROUND_STATE;
    phase = NORMAL_PLAY_PHASE;

    // stepTimes is read last, so a non-null value means all four static tables are loaded.
    if (stepTimes == null)
    {
      columnCounts = loadInts("/k20.hex", 0);
      rowCounts = loadInts("/k20.hex", 1);
      rowWidths = loadInts("/k20.hex", 2);
      stepTimes = loadInts("/k20.hex", 3);
    }

    // Each new level reads its board size, starting width and step time from the tables.
    columns = levelValue(columnCounts);
    rows = levelValue(rowCounts);
    pieceWidth = levelValue(rowWidths);

    // step time in 16.16 fixed point seconds
    stepTicks = (levelValue(stepTimes) << 16) / 1000;
    // Cells are made square at the smaller fit. For example, a 176 by 208 screen with 7 columns
    // and 10 rows fits 25 by 20, so both become 20.
    cellWidth = screenWidth / columns;
    cellHeight = screenHeight / rows;
    if (cellWidth > cellHeight)
      cellWidth = cellHeight;
    else
      cellHeight = cellWidth;

    boardWidth = columns * cellWidth;
    boardHeight = rows * cellHeight;
    // The board is centred, with leftover pixels split evenly on both sides.
    boardX = (screenWidth - boardWidth) >> 1;
    boardY = (screenHeight - boardHeight) >> 1;

    // Every level starts on the bottom row; with newGameData false the score carries into the next
    // level.
    startPiece(rows - 1);
    if (newGameData)
      score = 0;
    blink = true;
    markDirty();

    // The old overlay is released and collected before new pictures are built.
    overlay = null;
    System.gc();
    Game.freeMemory();

    if (bufferImage == null)
    {
      bufferImage = Image.createImage(screenWidth, screenHeight);
      bufferGraphics = bufferImage.getGraphics();
    }
    // Picture sets cycle through nine, so level 10 uses the same set as level 1.
    int imageIndex = 1 + ((level - 1) % 9);
    Picture bg = new Picture(0x140, imageIndex);
    bg.draw(bufferGraphics, 0, 0, 0);

    bg = null;
    System.gc();

    Picture line = new Picture(0x1040, imageIndex);
    // Grid lines are drawn by clipping to a one-pixel strip and drawing the line picture through
    // it; the <= bound adds the closing right and bottom edges, giving columns + 1 vertical lines.
    for (int x = 0; x <= boardWidth; x += cellWidth)
    {
      clip(bufferGraphics, boardX + x, boardY, 1, boardHeight + 1);
      line.draw(bufferGraphics, 0, 0, 0);
    }
    for (int y = 0; y <= boardHeight; y += cellHeight)
    {
      clip(bufferGraphics, boardX, boardY + y, boardWidth, 1);
      line.draw(bufferGraphics, 0, 0, 0);
    }
    // Resets the clip so later drawing into the buffer is not cut off.
    clip(bufferGraphics, 0, 0, screenWidth, screenHeight);

    // Colour sets cycle every five levels, using five palette entries each.
    int paletteOffset = ((level - 1) % 5) * 5;
    lightColor = palette[paletteOffset + 3];
    darkColor = palette[paletteOffset + 4];
    Picture.setTint(palette[paletteOffset], palette[paletteOffset + 1], palette[paletteOffset + 2]);
    blockPicture = new Picture(0x2040, imageIndex);

    titleLabel = Game.text(9);
    resumeLabel = Game.text(0);
    exitLabel = Game.text(14);
    blinkLabel = Game.text(6);
    levelLabel = Game.text(5);
    levelCompleteLabel = Game.text(7);
    gameOverLabel = Game.text(8);
    scoreLabel = Game.text(11);
    highScoreLabel = Game.text(10);
    // Play speed; the text screens switch to SPLASH_BLINK_DELAY in paint.
    Engine.setDelay(NORMAL_PLAY_DELAY);
  }

  // five entries per level: three values for Picture.setTint, then the light and dark edge colours
  public static final int[] palette =
  {
    0xFD, 0x00, 0xCF,
    0xFF80FF, 0x800080,
    0x00, 0xFF, 0x00,
    0x80FF80, 0x008000,
    0xFF, 0x00, 0x00,
    0xFF8080, 0x800000,
    0x40, 0x40, 0xFF,
    0x8080FF, 0x000080,
    0xFF, 0xFF, 0x00,
    0xFFFF80, 0x808000,
  };

  /**
   * Entry for the current level; levels past the table's end reuse the last entry, so a 5-entry
   * table at level 7 reads index 4. level must be at least 1.
   */
  public final int levelValue(int values[])
  {
    return values[Math.min(level, values.length) - 1];
  }

  /**
   * Calling this while already paused would save PAUSE_STATE as the state to return to; handleKey
   * resumes instead in that case.
   */
  public final void pauseState(boolean paused)
  {
    savedState = state;
    savedTimer = Engine.getDelay();
    state = PAUSE_STATE;
  }

  public final void resumeState()
  {
    Engine.setDelay(savedTimer);
    state = savedState;
    // The full redraw wipes the pause labels.
    markDirty();
  }

  public final int getNextState()
  {
    return nextState;
  }

  /**
   * The board is not rebuilt here; that waits until paint reaches NEXT_LEVEL_STATE.
   */
  public final void nextLevel()
  {
    Game.level++;
    level++;
    Game.saveSettings();
    // IDLE_PHASE stops update from moving or placing pieces while the level-complete screen shows.
    phase = IDLE_PHASE;
    state = LEVEL_COMPLETE_STATE;
  }

  public final void checkHighScore()
  {
    // Only a strictly higher score is stored.
    if (score > Game.highScore)
    {
      Game.highScore = score;
      Game.saveSettings();
    }
    phase = IDLE_PHASE;
    state = SHOW_SCORE_STATE;
  }

  public final void requestExit()
  {
    Engine.setDelay(savedTimer);
    // reported to the caller through getNextState()
    nextState = Engine.EXIT_STATE;
  }

  public final boolean isSelectKey(int key)
  {
    return key == Engine.selectKey;
  }

  public final boolean isBackKey(int key)
  {
    return key == Engine.backKey;
  }

  /**
   * Select toggles pause; back pauses, or exits when already paused; fire advances according to
   * state. Other keys are ignored, apart from '*'.
   */
  public final void handleKey(int key, int action)
  {
    if (isSelectKey(key))
    {
      // Select and back are ignored on the level-complete and picture screens.
      if (state != LEVEL_COMPLETE_STATE && state != SHOW_PICTURE_STATE)
      {
        if (state == PAUSE_STATE)
          resumeState();
        else
          pauseState(true);
      }
    }
    else if (isBackKey(key))
    {
      if (state != LEVEL_COMPLETE_STATE && state != SHOW_PICTURE_STATE)
      {
        if (state == PAUSE_STATE)
          requestExit();
        else
          pauseState(false);
      }
    }
    else
      switch (key)
      {
        case '*':
          if (Settings.cheats)
            nextLevel();
          break;
        default:
          switch (action)
          {
            case Canvas.FIRE:
            {
              switch (state)
              {
                case SHOW_START_BACKGROUND_STATE:
                {
                  state = START_NEW_PLAY_STATE;
                  break;
                }
                case PLAYING_STATE:
                {
                  // Fire starts a drop only in the normal phase, so presses during a drop or a
                  // flash are ignored.
                  if (phase == NORMAL_PLAY_PHASE)
                    phase = DROP_PHASE;
                  break;
                }
                case LEVEL_COMPLETE_STATE:
                {
                  overlay = null;
                  System.gc();
                  Game.freeMemory();
                  // level was already raised by nextLevel, so level - 2 picks the set of the level
                  // just finished. For example, finishing level 3 leaves level at 4, and 1 + (2 %
                  // 9) = 3, the index setup used for level 3.
                  overlay = Picture.load(1 + ((level - 2) % 9), 0x40);
                  state = SHOW_PICTURE_STATE;
                  break;
                }
                case SHOW_PICTURE_STATE:
                {
                  state = DEFER_NEXT_LEVEL_STATE;
                  break;
                }
                case SHOW_SCORE_STATE:
                {
                  state = SHOW_HIGH_SCORE_STATE;
                  break;
                }
                case SHOW_HIGH_SCORE_STATE:
                {
                  state = RESTART_STATE;
                  break;
                }
                default:
                  break;
              }
              break;
            }
          }
      }
  }

  public final void ignoreKey(int key, int action)
  {
    if (isSelectKey(key))
    {
    }
    else if (isBackKey(key))
    {
    }
  }

  /**
   * Reads one record as comma-separated integers, sizing the array by the comma count, so every
   * value must end with a comma. "4, 6, 8," gives {4, 6, 8}, and text after the last comma is
   * dropped. If a value fails to parse, parsing stops and the remaining entries stay 0.
   */
  public final int[] loadInts(String file, int recordIndex)
  {
    String text = Game.readRecord(recordIndex, file);
    int length = 0;
    for (int s = 0; s < text.length(); s++)
      if (text.charAt(s) == ',')
        length++;
    int result[] = new int[length];
    String curr = "";
    int index = 0;
    char ch = ',';
    try
    {
      for (int s = 0; s < text.length(); s++)
        if (text.charAt(s) == ch)
        {
          result[index] = Integer.parseInt(curr.trim());
          curr = "";
          index++;
        }
        else
          curr += text.charAt(s);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  /**
   * The first switch draws the board through update, or the overlay; the second handles
   * transitions and text. setup for the next level or a restart runs inside a paint.
   */
  public final void paint(Graphics graphics)
  {
    // The picture and title are drawn in this paint, and setup runs only in the following paint,
    // so the title stays on screen while the next level is built.
    if (state == DEFER_NEXT_LEVEL_STATE)
    {
      overlay.draw(graphics, 0, 0, 0);
      // The shift applies to screenHeight - banner.height as a whole, because - binds tighter than
      // >>.
      Game.drawText(graphics, titleLabel, CENTERED,
          (screenHeight - Game.banner.height >> 1) - (Settings.fontHeight >> 1));
      state = NEXT_LEVEL_STATE;
    }
    else
    {
      switch (state)
      {
        case SHOW_PICTURE_STATE:
        {
          overlay.draw(graphics, 0, 0, 0);
          break;
        }
        case NEXT_LEVEL_STATE:
          /*NOP - handled below*/
          break;
        default:
          update(graphics);
          break;
      }
      switch (state)
      {
        case NEXT_LEVEL_STATE:
        {
          setup(false);
          break;
        }
        case SHOW_PICTURE_STATE:
        {
          // With bottom true, the blinking prompt goes on the last text line, below the picture.
          drawCentered(graphics, "", null, true);
          blink = !blink;
          break;
        }
        case SHOW_START_BACKGROUND_STATE:
        {
          // Text screens run at SPLASH_BLINK_DELAY, and markDirty makes the next update copy the
          // full buffer, wiping the text before it is drawn again with blink flipped.
          Engine.setDelay(SPLASH_BLINK_DELAY);
          drawCentered(graphics, levelLabel + ' ' + level, columns + " X " + rows + " X " + pieceWidth, false);
          blink = !blink;
          markDirty();
          break;
        }
        case RESTART_STATE:
        {
          setup(true);
          break;
        }
        case PAUSE_STATE:
        {
          Engine.setDelay(SPLASH_BLINK_DELAY);
          if (blink)
          {
            // Resume label at the bottom left; exit label right-aligned one pixel from the right
            // edge.
            Game.drawText(graphics, resumeLabel, 1, screenHeight - Settings.fontHeight - 1);
            // a null graphics only measures the label's width
            Game.drawText(graphics, exitLabel, screenWidth - Game.drawText(null, exitLabel, 0, 0) - 1,
                screenHeight - Settings.fontHeight - 1);
          }
          blink = !blink;
          markDirty();
          break;
        }
        case LEVEL_COMPLETE_STATE:
        {
          Engine.setDelay(SPLASH_BLINK_DELAY);
          drawCentered(graphics, levelCompleteLabel, null, false);
          blink = !blink;
          markDirty();
          break;
        }
        case SHOW_SCORE_STATE:
        {
          Engine.setDelay(SPLASH_BLINK_DELAY);
          drawCentered(graphics, gameOverLabel, scoreLabel + ' ' + score, false);
          blink = !blink;
          markDirty();
          break;
        }
        case START_NEW_PLAY_STATE:
        {
          // Clearing Game.ready keeps the check below from pausing on the first play frame.
          Engine.setDelay(NORMAL_PLAY_DELAY);
          Game.ready = false;
          state = PLAYING_STATE;
          break;
        }
        case PLAYING_STATE:
        {
          // A set Game.ready pauses play the same way pauseState does.
          if (Game.ready)
          {
            Game.ready = false;
            savedState = state;
            savedTimer = Engine.getDelay();
            state = PAUSE_STATE;
          }
          break;
        }
        case SHOW_HIGH_SCORE_STATE:
        {
          Engine.setDelay(SPLASH_BLINK_DELAY);
          drawCentered(graphics, highScoreLabel + ' ' + Game.highScore, null, false);
          blink = !blink;
          markDirty();
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * Draws the piece trimmed to the board and returns how many cells were drawn, which callers keep
   * as the new width. Drawing to the screen records the rectangle in clipX, clipY and clipWidth so
   * update can erase it later; drawing into the buffer leaves those fields alone.
   */
  public final int drawPiece(Graphics graphics, int pieceColumn, int pieceRow, int pieceWidth)
  {
    int clippedColumn = Math.max(pieceColumn, 0);
    int clippedWidth = pieceWidth;
    if (pieceColumn < 0) clippedWidth += pieceColumn;
    // Clamps the piece to the board. With 7 columns and width 3, pieceColumn -1 draws 2 cells from
    // column 0, and pieceColumn 6 draws 1 cell.
    if (pieceColumn > columns - pieceWidth)
      clippedWidth = columns - pieceColumn;

    int x = boardX + clippedColumn * cellWidth;
    int y = boardY + pieceRow * cellHeight;
    int w = clippedWidth * cellWidth;
    if (graphics != bufferGraphics)
    {
      clipX = x;
      clipY = y;
      clipWidth = w;
    }

    // The block picture fills the cells inset by one pixel; light top and left edges and dark
    // bottom and right edges then give each cell a bevel.
    clip(graphics, x + 1, y + 1, w - 2, cellHeight - 2);
    blockPicture.draw(graphics, 0, 0, 0);
    clip(graphics, 0, 0, screenWidth, screenHeight);

    graphics.setColor(lightColor);
    graphics.fillRect(x, y, w, 1);
    graphics.setColor(darkColor);
    graphics.fillRect(x, y + cellHeight - 1, w, 1);
    for (int i = 0; i < clippedWidth; i++)
    {
      graphics.setColor(lightColor);
      graphics.fillRect(x, y, 1, cellHeight);
      graphics.setColor(darkColor);
      graphics.fillRect(x + cellWidth - 1, y, 1, cellHeight);
      x += cellWidth;
    }
    return clippedWidth;
  }

  /**
   * Advances the phase by the time since the last call and redraws the moving piece. Time passes
   * only in PLAYING_STATE; elsewhere elapsedTicks is 0, so the piece holds still and does not jump
   * after a pause. For example, 50 ms gives (50 << 16) / 1000 = 3276 ticks.
   */
  public final void update(Graphics graphics)
  {
    long currTime = System.currentTimeMillis();
    boolean redraw = false;
    long elapsedTicks;

    int drawColumn = pieceColumn;
    int drawRow = pieceRow;
    int drawWidth = pieceWidth;
    if (state != PLAYING_STATE)
    {
      lastTick = 0;
    }
    if (lastTick == 0)
    {
      elapsedTicks = 0;
    }
    else
    {
      // elapsed seconds in 16.16 fixed point, capped at about 0.1 s
      elapsedTicks = Math.min(((currTime - lastTick) << 16) / 1000L, 6553L);
    }
    lastTick = currTime;

    // After the full copy, redraw puts the piece back on top.
    if (dirty)
    {
      dirty = false;
      graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      redraw = true;
    }

    switch (phase)
    {
      case NORMAL_PLAY_PHASE:
      {
        stepTimer -= elapsedTicks;
        if (stepTimer < 0)
        {
          stepTimer = stepTicks;
          if (movingRight)
          {
            pieceColumn++;
            // With 7 columns and width 3, the step after column 6, where one cell shows, reaches 7
            // and is put back at 5, where two cells show.
            if (pieceColumn >= columns)
            {
              movingRight = false;
              pieceColumn = columns - 2;
            }
          }
          else
          {
            pieceColumn--;
            // The same applies on the left: with width 3 it goes from -2 straight to -1.
            if (pieceColumn <= 0 - pieceWidth)
            {
              movingRight = true;
              pieceColumn = 2 - pieceWidth;
            }
          }
          redraw = true;
        }

        drawColumn = pieceColumn;
        drawRow = pieceRow;
        drawWidth = pieceWidth;
        break;
      }
      case DROP_PHASE:
      {
        boolean gap = false;
        redraw = true;
        drawColumn = pieceColumn;
        drawRow = pieceRow;
        drawWidth = pieceWidth;
        // A drop overhangs when the piece lies left of the previous row, unless that row starts at
        // column 0, or right of it, unless that row reaches the right edge. In those two cases the
        // extra part is off the board and drawPiece trims it.
        if (pieceColumn < lastRowColumn && lastRowColumn > 0)
        {
          gap = true;
        }
        if (pieceColumn > lastRowColumn && (lastRowColumn + lastRowWidth < columns))
        {
          gap = true;
        }
        // an overhanging part flashes before it is cut off, except on the bottom row
        if (gap && pieceRow < rows - 1)
        {
          // From here on, movingRight serves as the flash toggle.
          phase = FLASH_PHASE;
          stepTimer = FLASH_TICKS;
          movingRight = false;
          flashCount = 0;
          break;
        }
        // No overhang: the trimmed piece goes into the buffer and sets the new width, score and
        // previous row. Row 0 completes the level; otherwise the next piece starts one row up.
        pieceWidth = drawPiece(bufferGraphics, pieceColumn, pieceRow, pieceWidth);
        score += pieceWidth;

        lastRowColumn = Math.max(pieceColumn, 0);
        lastRowWidth = pieceWidth;
        if (pieceRow == 0)
          nextLevel();
        else
          startPiece(pieceRow - 1);
        break;
      }
      case FLASH_PHASE:
      {
        // During the flash, movingRight only chooses what is drawn: true shows the part over the
        // previous row, false shows the whole piece.
        if (movingRight)
        {
          // For example, with the previous row at 2 and a piece of width 3 at 0, one cell is
          // drawn at column 2.
          if (pieceColumn < lastRowColumn)
          {
            drawColumn = lastRowColumn;
            // The overlap formulas assume the previous row is pieceWidth wide, which holds because
            // each placement sets both from the kept width. For the right side, a previous row at
            // 2 and a width-3 piece at 4 keep one cell, at column 4.
            drawWidth = Math.max(pieceWidth - lastRowColumn + pieceColumn, 0);
          }
          else
            drawWidth = Math.max(pieceWidth + lastRowColumn - pieceColumn, 0);
        }

        stepTimer -= elapsedTicks;
        if (stepTimer < 0)
        {
          stepTimer = FLASH_TICKS;
          movingRight = !movingRight;
          flashCount++;
          // MAX_FLASH_COUNT must stay even. movingRight starts false and flips on each tick, so
          // on the tick where flashCount reaches 8 it was true above, and drawWidth holds only
          // the overlap. An odd limit would place the whole piece.
          if (flashCount == MAX_FLASH_COUNT)
          {
            // If nothing rests on the previous row, width 0 ends the game through checkHighScore.
            if (drawWidth > 0)
              pieceWidth = drawPiece(bufferGraphics, drawColumn, pieceRow, drawWidth);
            else
              pieceWidth = 0;

            score += pieceWidth;
            lastRowColumn = drawColumn;
            lastRowWidth = drawWidth;
            if (pieceWidth <= 0)
              checkHighScore();
            else
            {
              if (pieceRow == 0)
                nextLevel();
              else
                startPiece(pieceRow - 1);
            }
          }
          redraw = true;
        }
        break;
      }
      default:
        break;
    }

    // Copies the buffer back over the piece's previous screen rectangle, then draws the piece at
    // its new place, which records the next rectangle. When drawWidth is 0, the piece simply
    // vanishes for that flash frame.
    if (redraw)
    {
      clip(graphics, clipX, clipY, clipWidth, cellHeight);
      graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      clip(graphics, 0, 0, screenWidth, screenHeight);
      if (drawWidth > 0)
        drawPiece(graphics, drawColumn, drawRow, drawWidth);
    }
  }

  public final void drawCentered(Graphics graphics, String label, String label2, boolean bottom)
  {
    // Two labels are spaced a full line apart and one label half a line, so with fontHeight 12 and
    // lineGap 2 a single label sits at y - 7 and the prompt at y + 7. y is (screenHeight -
    // fontHeight) >> 1.
    int offset = (Settings.fontHeight + Settings.lineGap) / (label2 == null ? 2 : 1);
    int y = screenHeight - Settings.fontHeight >> 1;
    Game.drawText(graphics, label, CENTERED, y - offset);
    if (label2 != null)
      Game.drawText(graphics, label2, CENTERED, y);
    if (blink)
    {
      int blinkY = y + offset;
      if (bottom)
        blinkY = screenHeight - Settings.fontHeight - 1;
      Game.drawText(graphics, blinkLabel, CENTERED, blinkY);
    }
  }

  /**
   * Puts a piece of the current width on the row and restarts the timer with a full step. Only one
   * cell shows at first; for example, width 3 on an even row starts at -2, showing only column 0.
   */
  public final void startPiece(int row)
  {
    phase = NORMAL_PLAY_PHASE;
    pieceRow = row;
    // odd rows start at the right edge, even rows at the left
    if ((pieceRow & 1) == 1)
    {
      pieceColumn = columns - 1;
      movingRight = false;
    }
    else
    {
      pieceColumn = 1 - pieceWidth;
      movingRight = true;
    }
    stepTimer = stepTicks;
  }

  /**
   * The next update copies the whole buffer to the screen.
   */
  public final void markDirty()
  {
    dirty = true;
  }

  /**
   * Each clipped draw in this class is followed by a reset to the full screen.
   */
  public final void clip(Graphics graphics, int x, int y, int w, int h)
  {
    graphics.setClip(x, y, w, h);
  }
}
