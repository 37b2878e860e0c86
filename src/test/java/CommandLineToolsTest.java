/*
 * The command-line programs, each started in its own JVM the way a user starts it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each tool is started in its own JVM through TestSupport.run with dir as the working directory;
 * the tests then read back the files it writes.
 */
class CommandLineToolsTest {

  @TempDir
  File dir;

  /** The brace groups of a profile file: elements have 6 values, points 3. */
  static List<float[]> groups(File f, int size) throws Exception {
    List<float[]> found = new ArrayList<float[]>();
    // The pattern matches only innermost brace groups, since the content may not hold another
    // brace. A group is kept only when it splits into exactly size values, so "{1,2,3}" counts as
    // a point for size 3, and a six-value element is skipped.
    Matcher m = Pattern.compile("\\{([^{}]*)\\}").matcher(Files.readString(f.toPath()));
    while (m.find()) {
      String[] v = m.group(1).split(",");
      if (v.length == size) {
        float[] g = new float[size];
        for (int i = 0; i < size; i++)
          g[i] = Float.parseFloat(v[i]);
        found.add(g);
      }
    }
    return found;
  }

  /**
   * Writes translation.par with one entry per z value and a Y of 0.1 times the index, so z {1.5,
   * 2.5} gives Y values 0 and 0.1.
   */
  static void translation(File folder, float[] z) {
    TranslationParameter par = new TranslationParameter(z.length);
    for (int i = 0; i < z.length; i++) {
      par.Zcoords[i] = z[i];
      par.Ycoords[i] = 0.1f * i;
    }
    par.write(folder + "/translation.par");
  }

  @Test
  void imageAlignerWritesTheRangeInNameOrder() throws Exception {
    File in = new File(dir, "in"), out = new File(dir, "out");
    in.mkdir();
    out.mkdir();
    // The images are written in reverse name order with widths 90 + 10i, that is 100, 110 and 120,
    // so the width of each output shows which input it came from. Range 1 to 2 yields 1001.jpg
    // from p_1 and 1002.jpg from p_2.
    for (int i = 3; i >= 1; i--)
      TestSupport.image(new File(in, "p_" + i + "_001a.jpg"), 90 + 10 * i, 80, 20, 20, 45, 40, 90);
    TestSupport.run(dir, "ImageAligner", in.getPath(), out.getPath(), "1", "2");
    assertEquals(2, out.list().length);
    assertEquals(100, ImageIO.read(new File(out, "1001.jpg")).getWidth());
    assertEquals(110, ImageIO.read(new File(out, "1002.jpg")).getWidth());
  }

  @Test
  void imageProfilerWritesOutlinesInEachMode() throws Exception {
    TestSupport.image(new File(dir, "b.jpg"), 120, 90, 30, 20, 60, 50, 60);
    TestSupport.image(new File(dir, "a.jpg"), 120, 90, 20, 30, 50, 40, 60);
    float[] z = { 1.5f, 2.5f };

    // Without translation.par the profiler writes no output file at all.
    TestSupport.run(dir, "ImageProfiler", dir.getPath(), "coronal.txt", "10");
    assertFalse(new File(dir, "coronal.txt").exists());
    translation(dir, z);
    TestSupport.run(dir, "ImageProfiler", dir.getPath(), "coronal.txt", "10");
    // Every element comes with exactly two points. Value 4 of an element is its section index, so
    // the last element belongs to the second image, index 1, and the first point of element k
    // carries that section's z from translation.par.
    List<float[]> elements = groups(new File(dir, "coronal.txt"), 6);
    List<float[]> points = groups(new File(dir, "coronal.txt"), 3);
    assertFalse(elements.isEmpty());
    assertEquals(2 * elements.size(), points.size());
    assertEquals(1, elements.get(elements.size() - 1)[4]);
    for (int k = 0; k < elements.size(); k++)
      assertEquals(z[(int) elements.get(k)[4]], points.get(2 * k)[2], 1e-5);

    // Mass mode reads rotation.par as well. The first and last point z values it must produce, 4
    // and 7, are both numbers written in that file, while translation.par holds only 1.5 and 2.5.
    Files.write(new File(dir, "rotation.par").toPath(),
        "2\n-1\n0\n0\n0\n-1\n0\n0\n0\n4\n0\n0\n7\n".getBytes());
    TestSupport.run(dir, "ImageProfiler", dir.getPath(), "mass.txt", "10", "m");
    points = groups(new File(dir, "mass.txt"), 3);
    assertEquals(4, points.get(0)[2], 1e-5);
    assertEquals(7, points.get(points.size() - 1)[2], 1e-5);

    // Sagittal mode also pairs two points with each element; the first point's x is 0 and the last
    // one's is -0.12.
    TestSupport.run(dir, "ImageProfiler", dir.getPath(), "sagittal.txt", "10", "s");
    points = groups(new File(dir, "sagittal.txt"), 3);
    elements = groups(new File(dir, "sagittal.txt"), 6);
    assertEquals(2 * elements.size(), points.size());
    assertEquals(0, points.get(0)[0], 1e-5);
    assertEquals(-0.12f, points.get(points.size() - 1)[0], 1e-5);
  }

  @Test
  void imageTransformerWritesTheMetaImage() throws Exception {
    // Both halves are mid-grey 128, but the left half has alpha 0xFB and the right half is opaque.
    // The meta image must turn the not-quite-opaque half yellow (high red and green, low blue) and
    // the opaque half white or near it.
    BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < 32; y++)
      for (int x = 0; x < 64; x++)
        img.setRGB(x, y, x < 32 ? 0xFB808080 : 0xFF808080);
    ImageIO.write(img, "png", new File(dir, "in.png"));
    TestSupport.run(dir, "ImageTransformer", "in.png", "meta.jpg");
    BufferedImage meta = ImageIO.read(new File(dir, "meta.jpg"));
    int yellow = meta.getRGB(10, 16), white = meta.getRGB(50, 16);
    assertTrue((yellow >> 16 & 255) > 230 && (yellow >> 8 & 255) > 230 && (yellow & 255) < 30);
    assertTrue((white & 255) > 230);
  }

  @Test
  void pseudoPointCloudMakerWritesProfileAndCloud() throws Exception {
    // Two sections share the number 5 and one has 6; z gets one value per image, {3, 4, 5}.
    TestSupport.image(new File(dir, "s_6_c.jpg"), 120, 90, 20, 20, 60, 50, 60);
    TestSupport.image(new File(dir, "s_5_b.jpg"), 120, 90, 20, 20, 60, 50, 60);
    TestSupport.image(new File(dir, "s_5_a.jpg"), 120, 90, 30, 30, 40, 40, 60);
    float[] z = { 3, 4, 5 };
    translation(dir, z);
    TestSupport.run(dir, "PseudoPointCloudMaker", dir.getPath(), "5", "10", "10", "prf.bin",
        "cld.bin");

    DataInputStream prf = new DataInputStream(new FileInputStream(new File(dir, "prf.bin")));
    // The profile file starts with a line count and twice that count, then takes 39 bytes per line
    // after its 8 header bytes; with 10 lines that is 398 bytes.
    int lines = prf.readInt();
    assertEquals(2 * lines, prf.readInt());
    assertEquals(8 + 39 * lines, new File(dir, "prf.bin").length());
    prf.close();

    // The cloud header repeats the point count. Each point record is a byte 1, its 1-based number,
    // two skipped bytes, a plane index and a short; then come n float triples whose z is the z of
    // that point's plane.
    DataInputStream cld = new DataInputStream(new FileInputStream(new File(dir, "cld.bin")));
    int n = cld.readInt();
    assertEquals(n, cld.readInt());
    assertTrue(n > 0);
    int[] plane = new int[n];
    for (int i = 0; i < n; i++) {
      assertEquals(1, cld.readByte());
      assertEquals(i + 1, cld.readInt());
      cld.skipBytes(2);
      plane[i] = cld.readShort();
      cld.readShort();
    }
    for (int i = 0; i < n; i++) {
      cld.readFloat();
      cld.readFloat();
      assertEquals(z[plane[i]], cld.readFloat());
    }
    // The last point lies on plane 1, the second image.
    assertEquals(1, plane[n - 1]);
    cld.close();
  }

  @Test
  void coronalCentersWritesOneTriplePerImage() throws Exception {
    // ana030.JPG is still taken despite its upper-case extension, while other.jpg and anatomy.jpg
    // are left out. The expected output holds one triple per ana image: first value 0, second any
    // integer, and a third that falls by 100 from one image to the next, 4180, 4080 and 3980.
    TestSupport.image(new File(dir, "ana020.jpg"), 80, 60, 10, 10, 40, 40, 60);
    TestSupport.image(new File(dir, "ana010.jpg"), 80, 60, 10, 10, 40, 40, 60);
    TestSupport.image(new File(dir, "ana030.JPG"), 80, 60, 10, 10, 40, 40, 60);
    TestSupport.image(new File(dir, "other.jpg"), 80, 60, 10, 10, 40, 40, 60);
    TestSupport.image(new File(dir, "anatomy.jpg"), 80, 60, 10, 10, 40, 40, 60);
    TestSupport.run(dir, "CoronalCenters", dir.getPath());
    String out = Files.readString(new File(dir, "corcenters.txt").toPath());
    assertTrue(out.matches("\\{\\{0,\\d+,4180\\},\\{0,\\d+,4080\\},\\{0,\\d+,3980\\}\\}"), out);
  }
}
