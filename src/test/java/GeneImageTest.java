/*
 * Segmentation rules of GeneImage and the symmetry line SymmetryFinder finds on it.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GeneImageTest {

  static int grey(int g) {
    return 0xFF000000 | g << 16 | g << 8 | g;
  }

  static int selected(GeneImage img) {
    int n = 0;
    for (boolean[] column : img.getSelected())
      for (boolean s : column)
        if (s)
          n++;
    return n;
  }

  @Test
  void maskKeepsTheOnePixelRimAroundARegion() {
    int[] pixels = new int[100 * 100];
    for (int y = 0; y < 100; y++)
      for (int x = 0; x < 100; x++)
        pixels[y * 100 + x] = (x >= 35 && x < 65 && y >= 35 && y < 65) ? grey(90) : grey(255);
    GeneImage img = new GeneImage(pixels, 100, 100, false, 250);
    assertTrue(img.getSelected()[34][50] && img.getSelected()[65][50]);
    assertFalse(img.getSelected()[33][50] || img.getSelected()[66][50]);
    assertTrue(selected(img) > 1000);
  }

  @Test
  void symmetryLineOfAMirroredSection() {
    int[] pixels = new int[200 * 150];
    for (int y = 0; y < 150; y++)
      for (int x = 0; x < 200; x++) {
        int d = Math.abs(x - 100) + (y - 20) / 4;
        pixels[y * 200 + x] = (y >= 20 && y < 130 && d < 60) ? grey(40 + 3 * d) : grey(255);
      }
    int[] line = SymmetryFinder.getLineOfSymmetry(new GeneImage(pixels, 200, 150, false, 250));
    assertEquals(100, line[0], 2);
    assertEquals(100, line[1], 2);
  }
}
