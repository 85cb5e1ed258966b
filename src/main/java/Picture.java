/*
 * Loads a PNG resource named by its kind in hex and its index, for example /2040-1.png for kind
 * 0x2040 and index 1, and records its size. Kinds with the TINTED bit have each colour channel
 * scaled by the static tint at the time of loading.
 */
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Picture
{

  // the kind bit of block pictures, the only ones that take the tint
  private static final int TINTED = 0x2000;
  private static final int FULL = 255;

  public static int tintRed = FULL;
  public static int tintGreen = FULL;
  public static int tintBlue = FULL;

  public Image image;
  public int width;
  public int height;

  public Picture(int kind, int index)
  {
    try
    {
      image = Image.createImage("/" + Integer.toHexString(kind) + "-" + index + ".png");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
    width = image.getWidth();
    height = image.getHeight();
    // The tint is read here, so a later setTint leaves pictures already made unchanged.
    if ((kind & TINTED) != 0)
    {
      int pixels[] = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      // Each channel is scaled by its tint out of 255; alpha is kept.
      for (int i = 0; i < pixels.length; i++)
      {
        int pixel = pixels[i];
        // A white pixel under tint 0x40, 0x80, 0xFF becomes 255 * 64 / 255 = 0x40 red, 0x80 green
        // and 0xFF blue, so 0x4080FF.
        pixels[i] = (pixel & 0xFF000000) | ((pixel >> 16 & 0xFF) * tintRed / FULL) << 16
            | ((pixel >> 8 & 0xFF) * tintGreen / FULL) << 8 | (pixel & 0xFF) * tintBlue / FULL;
      }
      image = Image.createRGBImage(pixels, width, height, true);
    }
  }

  public static Picture load(int index, int kind)
  {
    return new Picture(kind, index);
  }

  public static void setTint(int red, int green, int blue)
  {
    tintRed = red;
    tintGreen = green;
    tintBlue = blue;
  }

  public final void draw(Graphics graphics, int x, int y, int anchor)
  {
    graphics.drawImage(image, x, y, anchor);
  }
}
