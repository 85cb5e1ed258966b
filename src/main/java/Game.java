import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet
{

  public static int level = 1;
  public static int highScore;

  public static Engine canvas;
  public static Picture banner;
  // set when the canvas is hidden, so BoardScreen pauses play
  public static boolean ready;

  public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private static final int TEXT_COLOR = 0xFFFFFF;
  // x value that makes drawText center the text
  private static final int CENTERED = 10000;

  private static final String SETTINGS_STORE = "settings";
  private static final String TEXT_FILE = "/text.txt";
  // the banner is index 0 of the level picture kind, whose levels use 1 to 9
  private static final int BANNER_INDEX = 0;
  private static final int BANNER_KIND = 0x40;

  // the records of the last resource file read, one a line
  public static String recordFile;
  public static Vector records;

  protected void startApp()
  {
    // startApp runs again when the phone resumes the MIDlet, so the game is built only once.
    if (canvas == null || canvas.game != this)
    {
      loadSettings();
      // BoardScreen's screen size reads canvas, so it is set before BoardScreen is first used.
      canvas = new Engine(this);
      banner = Picture.load(BANNER_INDEX, BANNER_KIND);
      canvas.board = new BoardScreen();
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    canvas.running = false;
  }

  public static void loadSettings()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
      if (store.getNumRecords() > 0)
      {
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        level = data.readInt();
        highScore = data.readInt();
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  public static void saveSettings()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);
      data.writeInt(level);
      data.writeInt(highScore);
      byte record[] = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
      if (store.getNumRecords() > 0)
        store.setRecord(1, record, 0, record.length);
      else
        store.addRecord(record, 0, record.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  public static String readRecord(int index, String file)
  {
    if (!file.equals(recordFile))
    {
      records = new Vector();
      try
      {
        InputStream in = Game.class.getResourceAsStream(file);
        StringBuffer line = new StringBuffer();
        for (int ch = in.read(); ch >= 0; ch = in.read())
        {
          if (ch == '\n')
          {
            records.addElement(line.toString());
            line.setLength(0);
          }
          else
            line.append((char) ch);
        }
        records.addElement(line.toString());
        in.close();
      }
      catch (Exception e)
      {
      }
      recordFile = file;
    }
    return (String) records.elementAt(index);
  }

  public static String text(int index)
  {
    return readRecord(index, TEXT_FILE);
  }

  public static int drawText(Graphics graphics, String text, int x, int y)
  {
    int width = font.stringWidth(text);
    if (graphics != null)
    {
      if (x == CENTERED)
        x = (BoardScreen.screenWidth - width) >> 1;
      graphics.setFont(font);
      graphics.setColor(TEXT_COLOR);
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    return width;
  }

  public static void freeMemory()
  {
    // The board has read its tables, so the cached records are dropped before large pictures are
    // made.
    recordFile = null;
    records = null;
    System.gc();
  }
}
