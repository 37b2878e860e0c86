/*
 * Segmentation rules of GeneImage and the symmetry line SymmetryFinder finds on it.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GeneImageTest {

  /**
   * Packs an opaque grey ARGB pixel; grey(90) is 0xFF5A5A5A.
   */
  static int grey(int g) {
    return 0xFF000000 | g << 16 | g << 8 | g;
  }

  /**
   * Counts the selected entries of the mask; getSelected is indexed [x][y] in these tests.
   */
  static int selected(GeneImage img) {
    int n = 0;
    for (boolean[] column : img.getSelected())
      for (boolean s : column)
        if (s)
          n++;
    return n;
  }

  /** A 100x100 white image with a grey-90 rectangle over x0..x1-1 and y0..y1-1, segmented. */
  static GeneImage rectangle(int x0, int x1, int y0, int y1) {
    int[] pixels = new int[100 * 100];
    for (int y = 0; y < 100; y++)
      for (int x = 0; x < 100; x++)
        pixels[y * 100 + x] = (x >= x0 && x < x1 && y >= y0 && y < y1) ? grey(90) : grey(255);
    return new GeneImage(pixels, 100, 100, false, 250);
  }

  @Test
  void maskKeepsTheOnePixelRimAroundARegion() {
    // A 30-pixel square from 35 to 64 is selected together with a one-pixel rim, from 34 to 65, so
    // it covers 32 by 32 = 1024 pixels and 33 and 66 stay clear.
    GeneImage img = rectangle(35, 65, 35, 65);
    assertTrue(img.getSelected()[34][50] && img.getSelected()[65][50]);
    assertFalse(img.getSelected()[33][50] || img.getSelected()[66][50]);
    assertEquals(32 * 32, selected(img));
  }

  @Test
  void maskKeepsNoMoreComponentsThanItCanNumber() {
    // Isolated black dots every 4 pixels make 50 by 50 = 2500 separate regions. With clustersize 0
    // none is dropped for its size, and each kept dot plus its rim covers 3 by 3 = 9 pixels, so
    // the count shows that only numComponents regions are kept.
    int[] pixels = new int[200 * 200];
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 200; x++)
        pixels[y * 200 + x] = (x % 4 == 0 && y % 4 == 0) ? grey(0) : grey(255);
    SegmentationParameter par = new SegmentationParameter();
    par.clustersize = 0;
    GeneImage img = new GeneImage(pixels, 200, 200, par);
    assertEquals(9 * SegmentationParameter.numComponents, selected(img));
  }

  @Test
  void axesOfAnAxisAlignedRegionStayOnRecomputation() {
    // With its rim the region spans x 19..80 and y 39..60, so the centre is (49.5, 49.5).
    // vectors[0] points along y, so xmin and xmax are 39 - 49.5 and 60 - 49.5, that is -10.5 and
    // 10.5, and ymin and ymax are -30.5 and 30.5 along x.
    GeneImage img = rectangle(20, 80, 40, 60);
    assertArrayEquals(new float[] { 0, 1 }, img.vectors[0]);
    assertArrayEquals(new float[] { 1, 0 }, img.vectors[1]);
    assertArrayEquals(new float[] { 49.5f, 49.5f }, img.center);
    assertArrayEquals(new float[] { -10.5f, 10.5f, -30.5f, 30.5f },
        new float[] { img.xmin, img.xmax, img.ymin, img.ymax });
    // Recomputing with both flags off must leave the centre and the extents unchanged; with the
    // first flag on, only the centre is checked, to 1e-3.
    img.regenerateAxes(false, false);
    assertArrayEquals(new float[] { 49.5f, 49.5f }, img.center);
    assertArrayEquals(new float[] { -10.5f, 10.5f, -30.5f, 30.5f },
        new float[] { img.xmin, img.xmax, img.ymin, img.ymax });
    img.regenerateAxes(true, false);
    assertArrayEquals(new float[] { 49.5f, 49.5f }, img.center, 1e-3f);
  }

  @Test
  void symmetryLineOfAMirroredSection() {
    int[] pixels = new int[200 * 150];
    for (int y = 0; y < 150; y++)
      for (int x = 0; x < 200; x++) {
        // d grows with the distance from column 100 and slowly with y, so the shape mirrors about
        // x = 100 and gets lighter away from that line.
        int d = Math.abs(x - 100) + (y - 20) / 4;
        pixels[y * 200 + x] = (y >= 20 && y < 130 && d < 60) ? grey(40 + 3 * d) : grey(255);
      }
    // Both returned values are 100, the column the section mirrors about.
    int[] line = SymmetryFinder.getLineOfSymmetry(new GeneImage(pixels, 200, 150, false, 250));
    assertEquals(100, line[0]);
    assertEquals(100, line[1]);
  }
}
