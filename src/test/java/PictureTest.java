/*
 * Checks that only pictures with the block kind bit take the tint, and only the tint set before
 * they are made.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PictureTest
{

  @Test
  public void blockPicturesTakeTheTintSetBeforeThemAndOtherKindsNever()
  {
    Phone.start();
    Picture.setTint(0x40, 0x80, 0xFF);
    // the placeholders are white blocks and a dark background
    assertEquals(0x4080FF, colour(new Picture(0x2040, 1)));
    assertEquals(0x101028, colour(Picture.load(1, 0x140)));
    Picture block = new Picture(0x2040, 2);
    Picture.setTint(0xFF, 0, 0);
    assertEquals(0x4080FF, colour(block));
  }

  private static int colour(Picture picture)
  {
    int rgb[] = new int[1];
    picture.image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
    // Alpha is masked off so only the colour is compared.
    return rgb[0] & 0xFFFFFF;
  }
}
