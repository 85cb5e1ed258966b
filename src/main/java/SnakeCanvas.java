/*
 * Runs a block-stacking game on a 176×208 canvas. A row of blocks slides back and forth across a
 * grid, FIRE drops it onto the row below, and any part not resting on that row blinks and is cut
 * off. paint drives a numeric screen state (intro, playing, paused, level done, splash, game over,
 * best score), while animate moves the row through mode 1 (sliding), 2 (dropped) and 3 (blinking).
 * Placed rows are drawn into a shared off-screen image that also holds the background and grid;
 * each frame restores the row's last screen rectangle from that image and draws the moving row on
 * top. keyPressed only changes state or mode, and the following paint calls act on them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SnakeCanvas {
    // Five entries per style: tint red, green, blue, then light and dark edge colours
    public static final int[] colors = { 253, 0, 207, 16744703, 8388736,
                                         0, 255, 0, 8454016, 32768,
                                         255, 0, 0, 16744576, 8388608,
                                         64, 64, 255, 8421631, 128,
                                         255, 255, 0, 16777088, 8421376 };
    /**
     * Screen size in pixels; the board is fitted inside it and the off-screen image is created at
     * the same size.
     */
    public static final int width = 176;
    public static final int height = 208;
    public Picture blockImage;
    /**
     * Counts 0.2 s blink toggles in mode 3; the supported part of the row is committed when it
     * reaches 8.
     */
    public int flashCount;
    public int shadeColor;
    public int highlightColor;
    /**
     * Cell size in pixels; init makes cellW and cellH equal, so cells are square.
     */
    public int cellH;
    public int cellW;
    /**
     * In mode 1 this is the direction of travel (true is rightward); in mode 3 it is reused as the
     * blink phase, with true meaning only the supported part is shown.
     */
    public boolean forward;
    /**
     * Time between one-cell moves, in 16.16 fixed-point seconds; ticked counts down from it.
     */
    public int stepTime;
    public int ticked;
    /**
     * Row motion: 0 stopped, 1 sliding, 2 just dropped and being checked, 3 blinking its
     * unsupported part.
     */
    public byte mode;
    public Picture splash;
    public int boardH;
    public int boardW;
    public int level;
    public int originX;
    public int originY;
    /**
     * Screen flow: 0 level intro, 1 start, 2 playing, 3 paused, 4 level complete, 5 splash, 7
     * splash with heading, 6 rebuild for the next level, 8 game over, 10 best score, 9 restart.
     */
    public int state;
    public boolean blink;
    /**
     * Delay and state saved on pause; resume restores both, while leave restores only the delay.
     */
    public int savedDelay;
    public int savedState;
    /**
     * Time of the previous animate call in milliseconds; 0 means there is no earlier sample, so
     * the next frame advances by zero time.
     */
    public long last;
    /**
     * Start column and length of the last placed row, used to find the overhang of the next row;
     * they are not consulted for the bottom row.
     */
    public int baseLength;
    public int baseStart;
    /**
     * When set, the next animate copies the whole off-screen image to the screen, which wipes any
     * overlay text.
     */
    public boolean redraw;
    /**
     * Screen rectangle of the row last drawn to the screen, with height cellH; animate restores it
     * from the off-screen image before drawing the row again.
     */
    public int dirtyW;
    public int dirtyX;
    public int dirtyY;
    public int score;
    public int columns;
    public int rows;
    public String helpLeft;
    public String helpGameOver;
    public String bestWord;
    public String helpLevel;
    public String heading;
    public String helpConfirm;
    public String helpRight;
    public String scoreWord;
    public String helpEnd;
    /**
     * Stays 0 until leave sets it to 3; read through getStatus.
     */
    public int status;
    /**
     * Current row length in blocks; within a level it only shrinks, as trimmed or cut-off blocks
     * are lost.
     */
    public int segs;
    /**
     * Leftmost column of the moving row; it can be negative, or close to the right edge, while the
     * row slides partly off the board.
     */
    public int headX;
    public int headY;
    /**
     * The off-screen image is shared by every instance and created once. It holds the background,
     * the grid and every placed row, and boardGraphics draws into it.
     */
    public static Graphics boardGraphics;
    public static Image image;
    /**
     * Per-level tables, loaded once from the resource file and read through valueForLevel.
     */
    public static int[] columnTable;
    public static int[] rowTable;
    public static int[] segmentTable;
    public static int[] speedTable;

    /**
     * Takes the level from App and builds a fresh game with the score reset.
     */
    public SnakeCanvas() {
        this.level = App.level;
        this.redraw = true;
        this.status = 0;
        this.init(true);
    }

    /**
     * Stores and saves a new best score. Mode 0 stops the row, and state 8 shows the game-over
     * screen.
     */
    public final void gameOver() {
        if (this.score > App.bestScore) {
            App.bestScore = this.score;
            App.save();
        }
        this.mode = 0;
        this.state = 8;
    }

    /**
     * Levels past the table reuse its last entry: with 10 entries, level 3 reads index 2 and level
     * 14 reads index 9. The level must be at least 1.
     */
    public final int valueForLevel(final int[] array) {
        return array[Math.min(this.level, array.length) - 1];
    }

    /**
     * Restores the saved delay and state, and forces a full redraw so the pause text is wiped.
     */
    public final void resume() {
        Engine.setDelay(this.savedDelay);
        this.state = this.savedState;
        this.requestRedraw();
    }

    public final void leave() {
        Engine.setDelay(this.savedDelay);
        this.status = 3;
    }

    /**
     * Places a new row of segs blocks on the given row, in sliding mode.
     */
    public final void startRow(final int row) {
        this.mode = 1;
        this.headY = row;
        // Odd rows start from the right edge, even rows slide in from the left
        if ((this.headY & 1) == 1) {
            this.headX = this.columns - 1;
            this.forward = false;
        }
        else {
            // A row entering from the left starts with only its rightmost block on the board: with
            // segs 3, headX is -2 and the row spans columns -2 to 0.
            this.headX = 1 - this.segs;
            this.forward = true;
        }
        // A full step passes before the first move.
        this.ticked = this.stepTime;
    }

    public final void init(final boolean newGame) {
        this.state = 0;
        this.mode = 1;
        // The tables are static, so they are read on the first init only; a null speedTable marks
        // them as not yet loaded.
        if (SnakeCanvas.speedTable == null) {
            SnakeCanvas.columnTable = this.loadTable("/k20.hex", 0);
            SnakeCanvas.rowTable = this.loadTable("/k20.hex", 1);
            SnakeCanvas.segmentTable = this.loadTable("/k20.hex", 2);
            SnakeCanvas.speedTable = this.loadTable("/k20.hex", 3);
        }
        this.columns = this.valueForLevel(SnakeCanvas.columnTable);
        this.rows = this.valueForLevel(SnakeCanvas.rowTable);
        this.segs = this.valueForLevel(SnakeCanvas.segmentTable);
        // Step time in 16.16 fixed-point seconds
        this.stepTime = (this.valueForLevel(SnakeCanvas.speedTable) << 16) / 1000;
        // Cells take the smaller fit: with 7 columns and 12 rows, 176 / 7 = 25 and 208 / 12 = 17,
        // so both become 17.
        this.cellW = SnakeCanvas.width / this.columns;
        this.cellH = SnakeCanvas.height / this.rows;
        if (this.cellW > this.cellH) {
            this.cellW = this.cellH;
        }
        else {
            this.cellH = this.cellW;
        }
        this.boardW = this.columns * this.cellW;
        this.boardH = this.rows * this.cellH;
        // The shift applies to the whole difference, which centers the board: a boardW of 119
        // gives (176 - 119) >> 1 = 28.
        this.originX = SnakeCanvas.width - this.boardW >> 1;
        this.originY = SnakeCanvas.height - this.boardH >> 1;
        // Play begins on the bottom row.
        this.startRow(this.rows - 1);
        // init(false) is used between levels, so the score carries over.
        if (newGame) {
            this.score = 0;
        }
        this.blink = true;
        this.redraw = true;
        // Drops the splash and releases other resources before the large images below are
        // allocated.
        this.splash = null;
        System.gc();
        App.releaseResources();
        if (SnakeCanvas.image == null) {
            SnakeCanvas.image = Image.createImage(SnakeCanvas.width, SnakeCanvas.height);
            SnakeCanvas.boardGraphics = SnakeCanvas.image.getGraphics();
        }
        // Picture index cycles through 1 to 10, so level 11 uses the same pictures as level 1.
        int pictureIndex = 1 + (this.level - 1) % 10;
        Picture background = new Picture(320, pictureIndex);
        background.draw(SnakeCanvas.boardGraphics, 0, 0, 0);
        background = null;
        System.gc();
        final Picture grid = new Picture(4160, pictureIndex);
        // Each grid line is drawn by clipping to a one-pixel strip and drawing the grid picture
        // through it. The <= includes the closing line at the right edge, and a height of boardH +
        // 1 also covers the bottom-right corner pixel.
        for (int offset = 0; offset <= this.boardW; offset += this.cellW) {
            this.clip(SnakeCanvas.boardGraphics, this.originX + offset, this.originY, 1, this.boardH + 1);
            grid.draw(SnakeCanvas.boardGraphics, 0, 0, 0);
        }
        for (int offset = 0; offset <= this.boardH; offset += this.cellH) {
            this.clip(SnakeCanvas.boardGraphics, this.originX, this.originY + offset, this.boardW, 1);
            grid.draw(SnakeCanvas.boardGraphics, 0, 0, 0);
        }
        // Resets the clip so later drawing into the board image is not confined to the last grid
        // line.
        this.clip(SnakeCanvas.boardGraphics, 0, 0, SnakeCanvas.width, SnakeCanvas.height);
        // Selects one of five colour groups: level 7 gives (6 % 5) * 5 = 5, so the tint is 0, 255,
        // 0 with edge colours 8454016 and 32768.
        final int style = (this.level - 1) % 5 * 5;
        this.highlightColor = SnakeCanvas.colors[style + 3];
        this.shadeColor = SnakeCanvas.colors[style + 4];
        Picture.setTint(SnakeCanvas.colors[style], SnakeCanvas.colors[style + 1], SnakeCanvas.colors[style + 2]);
        this.blockImage = new Picture(8256, pictureIndex);
        this.heading = App.text(9);
        this.helpLeft = App.text(0);
        this.helpRight = App.text(14);
        this.helpConfirm = App.text(6);
        this.helpLevel = App.text(5);
        this.helpEnd = App.text(7);
        this.helpGameOver = App.text(8);
        this.scoreWord = App.text(11);
        this.bestWord = App.text(10);
        // Play runs at the short delay; the message screens switch to 200.
        Engine.setDelay(5);
    }

    /**
     * Soft keys are ignored while the level-complete and splash screens (states 4 and 5) are up.
     */
    public final void keyPressed(final int keyCode, final int action) {
        if (this.isLeftSoftKey(keyCode)) {
            // The left soft key toggles pause.
            if (this.state != 4 && this.state != 5) {
                if (this.state == 3) {
                    this.resume();
                }
                else {
                    this.pause(true);
                }
            }
            return;
        }
        // The right soft key leaves from the pause screen; on any other screen it pauses.
        if (this.isRightSoftKey(keyCode)) {
            if (this.state != 4 && this.state != 5) {
                if (this.state == 3) {
                    this.leave();
                }
                else {
                    this.pause(false);
                }
            }
            return;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR: {
                if (Config.debug) {
                    this.nextLevel();
                }
                break;
            }
            default: {
                switch (action) {
                    case Canvas.FIRE: {
                        switch (this.state) {
                            case 0: {
                                this.state = 1;
                                break;
                            }
                            case 2: {
                                // FIRE drops the row only while it is sliding, so presses during
                                // the blink are ignored.
                                if (this.mode == 1) {
                                    this.mode = 2;
                                }
                                break;
                            }
                            // Loads the splash for the level just finished. nextLevel has already
                            // raised level, so 1 + (level - 2) % 10 matches the index init used:
                            // finishing level 12 makes level 13, giving 1 + 11 % 10 = 2, the same
                            // value init computed for level 12.
                            case 4: {
                                this.splash = null;
                                System.gc();
                                App.releaseResources();
                                this.splash = Picture.load(1 + (this.level - 2) % 10, 64);
                                this.state = 5;
                                break;
                            }
                            case 5: {
                                this.state = 7;
                                break;
                            }
                            // Game over leads to the best-score screen, and a further FIRE to
                            // state 9, where paint starts a new game.
                            case 8: {
                                this.state = 10;
                                break;
                            }
                            case 10: {
                                this.state = 9;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
    }

    public final boolean isLeftSoftKey(final int key) {
        return key == Engine.leftSoftKey;
    }

    public final boolean isRightSoftKey(final int key) {
        return key == Engine.rightSoftKey;
    }

    public final void keyReleased(final int keyCode, final int action) {
        if (!this.isLeftSoftKey(keyCode) && this.isRightSoftKey(keyCode)) {
        }
    }

    /**
     * Parses one comma-separated section of the resource into ints. The comma count sizes the
     * array, so every value must be followed by a comma, and text after the last comma is ignored.
     * If a value fails to parse, the entries filled so far are returned and the rest stay 0.
     */
    public final int[] loadTable(final String file, final int recordIndex) {
        final String section = App.readSection(recordIndex, file);
        int count = 0;
        for (int i = 0; i < section.length(); ++i) {
            if (section.charAt(i) == ',') {
                ++count;
            }
        }
        final int[] array = new int[count];
        String value = "";
        int index = 0;
        try {
            for (int j = 0; j < section.length(); ++j) {
                if (section.charAt(j) == ',') {
                    array[index] = Integer.parseInt(value.trim());
                    value = "";
                    ++index;
                }
                else {
                    value += section.charAt(j);
                }
            }
            return array;
        }
        catch (Exception ex) {}
        return array;
    }

    public final void paint(final Graphics graphics) {
        // The heading over the splash is shown for one frame. State 6 then makes the next paint
        // call init without drawing anything, so the picture stays up while the new level loads.
        if (this.state == 7) {
            this.splash.draw(graphics, 0, 0, 0);
            App.drawText(graphics, this.heading, 10000, (SnakeCanvas.height - App.font.height >> 1) - (Config.fontHeight >> 1));
            this.state = 6;
            return;
        }
        if (this.state != 6) {
            if (this.state == 5) {
                this.splash.draw(graphics, 0, 0, 0);
            }
            else {
                this.animate(graphics);
            }
        }
        switch (this.state) {
            case 0: {
                // Message screens flip blink every frame so the confirm prompt flashes.
                // requestRedraw makes the next frame paint the board image over the old text.
                Engine.setDelay(200);
                this.drawCenteredText(graphics, this.helpLevel + " " + this.level,
                        "" + this.columns + " X " + this.rows + " X " + this.segs, false);
                this.blink = !this.blink;
                this.requestRedraw();
                break;
            }
            case 1: {
                Engine.setDelay(5);
                // A keyHit flag left over from before would otherwise send play straight to the
                // pause screen on the next frame.
                App.keyHit = false;
                this.state = 2;
                break;
            }
            case 2: {
                // During play, any key flagged by App pauses the game and saves the state and
                // delay for resume.
                if (App.keyHit) {
                    App.keyHit = false;
                    this.savedState = this.state;
                    this.savedDelay = Engine.getDelay();
                    this.state = 3;
                }
                break;
            }
            case 3: {
                Engine.setDelay(200);
                if (this.blink) {
                    App.drawText(graphics, this.helpLeft, 1, SnakeCanvas.height - Config.fontHeight - 1);
                    // The right hint's x is the screen width minus the value App.drawText returns
                    // for that text with a null Graphics, minus 1.
                    App.drawText(graphics, this.helpRight, SnakeCanvas.width - App.drawText(null, this.helpRight, 0, 0) - 1, SnakeCanvas.height - Config.fontHeight - 1);
                }
                this.blink = !this.blink;
                this.requestRedraw();
                break;
            }
            case 4: {
                Engine.setDelay(200);
                this.drawCenteredText(graphics, this.helpEnd, null, false);
                this.blink = !this.blink;
                this.requestRedraw();
                break;
            }
            case 5: {
                // Only the prompt at the bottom is drawn here. The splash is already redrawn every
                // frame above, so no redraw request is needed.
                this.drawCenteredText(graphics, "", null, true);
                this.blink = !this.blink;
                break;
            }
            case 6: {
                this.init(false);
                break;
            }
            case 8: {
                Engine.setDelay(200);
                this.drawCenteredText(graphics, this.helpGameOver, this.scoreWord + " " + this.score, false);
                this.blink = !this.blink;
                this.requestRedraw();
                break;
            }
            case 9: {
                this.init(true);
                break;
            }
            case 10: {
                Engine.setDelay(200);
                this.drawCenteredText(graphics, this.bestWord + " " + App.bestScore, null, false);
                this.blink = !this.blink;
                this.requestRedraw();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws length blocks from column on the given row, trimmed to the board, and returns how many
     * were visible. With 7 columns and length 3, column -1 gives 2 blocks at columns 0–1, and
     * column 5 gives 2 blocks at columns 5–6.
     */
    public final int drawRow(final Graphics graphics, final int column, final int row, final int length) {
        final int start = Math.max(column, 0);
        int visible = length;
        if (column < 0) {
            visible += column;
        }
        if (column > this.columns - length) {
            visible = this.columns - column;
        }
        int x = this.originX + start * this.cellW;
        final int y = this.originY + row * this.cellH;
        final int rowWidth = visible * this.cellW;
        // Remember the area drawn on screen so it can be restored from the board image
        if (graphics != SnakeCanvas.boardGraphics) {
            this.dirtyX = x;
            this.dirtyY = y;
            this.dirtyW = rowWidth;
        }
        // The texture fills the row inset by one pixel. Light top and left edges and dark bottom
        // and right edges on each cell then give every block a bevel.
        this.clip(graphics, x + 1, y + 1, rowWidth - 2, this.cellH - 2);
        this.blockImage.draw(graphics, 0, 0, 0);
        this.clip(graphics, 0, 0, SnakeCanvas.width, SnakeCanvas.height);
        graphics.setColor(this.highlightColor);
        graphics.fillRect(x, y, rowWidth, 1);
        graphics.setColor(this.shadeColor);
        graphics.fillRect(x, y + this.cellH - 1, rowWidth, 1);
        for (int i = 0; i < visible; ++i) {
            graphics.setColor(this.highlightColor);
            graphics.fillRect(x, y, 1, this.cellH);
            graphics.setColor(this.shadeColor);
            graphics.fillRect(x + this.cellW - 1, y, 1, this.cellH);
            x += this.cellW;
        }
        return visible;
    }

    /**
     * Moves the sliding or blinking row by the real time since the last frame and draws it. Rows
     * that get placed go into the off-screen image so they persist.
     */
    public final void animate(final Graphics graphics) {
        final long currentTimeMillis = System.currentTimeMillis();
        boolean dirty = false;
        int drawX = this.headX;
        int drawY = this.headY;
        int drawLength = this.segs;
        boolean overhang = false;
        // Outside play the clock is reset, so time spent paused or on a message screen is not
        // counted when play resumes.
        if (this.state != 2) {
            this.last = 0L;
        }
        // Elapsed time in 16.16 fixed-point seconds, capped at 0.1 s
        final long elapsed;
        if (this.last == 0L) {
            elapsed = 0L;
        }
        else {
            // A 50 ms gap gives (50 << 16) / 1000 = 3276. The cap of 6553, about 0.1 s, limits how
            // much one slow frame takes off the countdown.
            elapsed = Math.min((currentTimeMillis - this.last << 16) / 1000L, 6553L);
        }
        this.last = currentTimeMillis;
        if (this.redraw) {
            this.redraw = false;
            graphics.drawImage(SnakeCanvas.image, 0, 0, Graphics.TOP | Graphics.LEFT);
            dirty = true;
        }
        switch (this.mode) {
            case 1: {
                this.ticked = (int)(this.ticked - elapsed);
                if (this.ticked < 0) {
                    this.ticked = this.stepTime;
                    if (this.forward) {
                        ++this.headX;
                        // At the right edge the row bounces with one block still showing: with 7
                        // columns, headX goes 6, then 7 is reset to 5 and the row moves left.
                        if (this.headX >= this.columns) {
                            this.forward = false;
                            this.headX = this.columns - 2;
                        }
                    }
                    else {
                        --this.headX;
                        // headX reaching -segs means the row is fully off the left edge;
                        // restarting at 2 - segs leaves two blocks showing.
                        if (this.headX <= 0 - this.segs) {
                            this.forward = true;
                            this.headX = 2 - this.segs;
                        }
                    }
                    dirty = true;
                }
                drawX = this.headX;
                drawY = this.headY;
                drawLength = this.segs;
                break;
            }
            case 2: {
                dirty = true;
                drawX = this.headX;
                drawY = this.headY;
                drawLength = this.segs;
                // The row overhangs if it lies left of a base that does not start at column 0, or
                // right of a base that does not reach the last column. Blocks past the board edge
                // are not counted here, because drawRow trims them when the row is placed.
                if (this.headX < this.baseStart && this.baseStart > 0) {
                    overhang = true;
                }
                if (this.headX > this.baseStart && this.baseStart + this.baseLength < this.columns) {
                    overhang = true;
                }
                // The bottom row has no base, so it is placed as it is.
                if (overhang && this.headY < this.rows - 1) {
                    this.mode = 3;
                    this.ticked = 13107;
                    this.forward = false;
                    this.flashCount = 0;
                    break;
                }
                // Commits the row into the board image; segs becomes the number of blocks that
                // stayed on the board.
                this.segs = this.drawRow(SnakeCanvas.boardGraphics, this.headX, this.headY, this.segs);
                this.score += this.segs;
                this.baseStart = Math.max(this.headX, 0);
                this.baseLength = this.segs;
                if (this.headY == 0) {
                    this.nextLevel();
                    break;
                }
                this.startRow(this.headY - 1);
                break;
            }
            case 3: {
                // Blink the part of the row that rests on the row below
                if (this.forward) {
                    // With the base starting at column 2 and a 3-block row at column 0, the kept
                    // part is column 2, one block. A row wholly clear of the base gets length 0.
                    if (this.headX < this.baseStart) {
                        drawX = this.baseStart;
                        drawLength = Math.max(this.segs - this.baseStart + this.headX, 0);
                    }
                    else {
                        // With the base at 2 and a 3-block row at 3, the length is 3 + 2 - 3 = 2,
                        // covering columns 3–4. segs never exceeds baseLength within a level, so
                        // only the base's start matters.
                        drawLength = Math.max(this.segs + this.baseStart - this.headX, 0);
                    }
                }
                this.ticked = (int)(this.ticked - elapsed);
                if (this.ticked < 0) {
                    // 13107 is 0.2 s in 16.16 fixed point.
                    this.ticked = 13107;
                    this.forward = !this.forward;
                    ++this.flashCount;
                    // forward starts false and flips once per tick, so it is true before every
                    // even tick. On the eighth tick, drawX and drawLength above describe the kept
                    // part, and that part is committed after 1.6 s of blinking.
                    if (this.flashCount == 8) {
                        if (drawLength > 0) {
                            this.segs = this.drawRow(SnakeCanvas.boardGraphics, drawX, this.headY, drawLength);
                        }
                        else {
                            this.segs = 0;
                        }
                        this.score += this.segs;
                        this.baseStart = drawX;
                        this.baseLength = drawLength;
                        if (this.segs <= 0) {
                            this.gameOver();
                        }
                        else if (this.headY == 0) {
                            this.nextLevel();
                        }
                        else {
                            this.startRow(this.headY - 1);
                        }
                    }
                    dirty = true;
                }
                break;
            }
            default: {
                break;
            }
        }
        // Restores the rectangle the row covered on the last screen draw from the off-screen
        // image, then draws the row at its new place; drawRow records that new rectangle.
        if (dirty) {
            this.clip(graphics, this.dirtyX, this.dirtyY, this.dirtyW, this.cellH);
            graphics.drawImage(SnakeCanvas.image, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.clip(graphics, 0, 0, SnakeCanvas.width, SnakeCanvas.height);
            if (drawLength > 0) {
                this.drawRow(graphics, drawX, drawY, drawLength);
            }
        }
    }

    /**
     * Places lines around mid-screen. With no second line, the label and the prompt sit half a
     * line step above and below the middle. With a second line, label, second line and prompt are
     * each a full step apart.
     */
    public final void drawCenteredText(final Graphics graphics, final String label, final String label2, final boolean bottom) {
        final int offset = (Config.fontHeight + Config.lineGap) / ((label2 == null) ? 2 : 1);
        final int y = SnakeCanvas.height - Config.fontHeight >> 1;
        App.drawText(graphics, label, 10000, y - offset);
        if (label2 != null) {
            App.drawText(graphics, label2, 10000, y);
        }
        if (this.blink) {
            int blinkY = y + offset;
            if (bottom) {
                blinkY = SnakeCanvas.height - Config.fontHeight - 1;
            }
            App.drawText(graphics, this.helpConfirm, 10000, blinkY);
        }
    }

    public final void requestRedraw() {
        this.redraw = true;
    }

    public final void clip(final Graphics graphics, final int x, final int y, final int w, final int h) {
        graphics.setClip(x, y, w, h);
    }

    /**
     * Saves the state and delay for resume and switches to the pause screen.
     */
    public final void pause(final boolean paused) {
        this.savedState = this.state;
        this.savedDelay = Engine.getDelay();
        this.state = 3;
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * Raises the level both here and in App, then saves. The row stops and the level-complete
     * screen follows; the board is rebuilt only after the splash.
     */
    public final void nextLevel() {
        App.level++;
        this.level++;
        App.save();
        this.mode = 0;
        this.state = 4;
    }
}
