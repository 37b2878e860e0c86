/*
 * The stack tools of the image-stack browser's menus, each filled in through its dialog and run
 * through the native programs found on PATH (stubs/bin here).
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StackToolsTest {

  @TempDir
  File dir;
  /**
   * stack holds the three source slices; out is the destination folder the dialogs are pointed at.
   */
  File stack, out;
  AlignerFrame frame;
  static final String[] NAMES = { "a.png", "b.png", "c.png" };

  /** Three 120x90 slices: slice k has a 30x30 square of grey 100+20k at (20+5k, 20+3k). */
  @BeforeEach
  void stack() throws Exception {
    stack = new File(dir, "stack");
    out = new File(dir, "out");
    stack.mkdir();
    for (int k = 0; k < 3; k++)
      TestSupport.image(new File(stack, NAMES[k]), 120, 90, 20 + 5 * k, 20 + 3 * k, 30, 30,
          100 + 20 * k);
    frame = new AlignerFrame(400, 300);
    frame.init();
    frame.resetFolder(stack.getPath());
  }

  @AfterEach
  void close() {
    frame.dispose();
  }

  void menu(Object item) {
    AlignerFrameTest.menu(frame, item);
  }

  /**
   * Only the blue channel is read, which matches the grey level because the test images are drawn
   * in neutral greys.
   */
  static int grey(File f, int x, int y) throws Exception {
    return ImageIO.read(f).getRGB(x, y) & 255;
  }

  /** Runs the menu item and returns the alert it shows, or null. */
  String alert(Object item) {
    // A one-element array lets the answering lambda hand the alert text back; the entry stays null
    // when no alert shows.
    String[] message = new String[1];
    Thread t = TestSupport.answer(MessageDialog.class, d -> {
      message[0] = d.message;
      d.close();
    });
    menu(item);
    // Interrupting the answering thread makes it return from its sleep when no alert ever
    // appeared.
    t.interrupt();
    return message[0];
  }

  @Test
  void equalizeResizesAndStretchesOneChannel() throws Exception {
    // The answer is queued before the menu runs; its thread waits until this thread blocks in the
    // dialog's modal loop.
    TestSupport.answer(EqualizeDialog.class, d -> {
      d.desFolderText.setText(out.getPath());
      d.channelChoice.select("Green");
      d.widthText.setText("60");
      d.heightText.setText("45");
      d.close();
    });
    menu(frame.standardItem);
    assertEquals(out.getPath(), frame.currentFolder);
    assertEquals(3, out.list().length);
    BufferedImage img = ImageIO.read(new File(out, "b.png"));
    assertEquals(60, img.getWidth());
    assertEquals(45, img.getHeight());
    // Half size maps b's square at (25,23)-(54,52) to about (12,11)-(27,26), so (20,20) is its
    // darkest point and stretches to 0, while white (2,2) stretches to 255.
    assertEquals(0, img.getRGB(20, 20) & 255);
    assertEquals(255, img.getRGB(2, 2) & 255);

    // A successful run switches currentFolder to out, so it is set back to the stack before the
    // failing cases.
    frame.resetFolder(stack.getPath());
    TestSupport.answer(EqualizeDialog.class, d -> {
      d.desFolderText.setText(new File(dir, "other").getPath());
      d.widthText.setText("wide");
      d.heightText.setText("45");
      d.close();
    });
    assertEquals("Please input a valid image dimension.", alert(frame.standardItem));
    frame.resetFolder(stack.getPath());
    TestSupport.answer(EqualizeDialog.class, d -> {
      d.widthText.setText("0");
      d.heightText.setText("45");
      d.close();
    });
    assertEquals("Please input a valid image dimension.", alert(frame.standardItem));
    // Both bad dimensions are rejected before the destination folder is made and before the
    // browser changes folder.
    assertFalse(new File(dir, "other").exists());
    assertEquals(stack.getPath(), frame.currentFolder);
  }

  @Test
  void viewHistogramPlotsTheMedianOfEachImage() throws Exception {
    // The squares are the only pixels below 250, so each median is its square's grey: 100, 120 and
    // 140, with low and high their extremes.
    menu(frame.viewHistogramItem);
    AnalyzeFrame plot = TestSupport.showing(AnalyzeFrame.class);
    assertEquals("Stack Histograms Viewer", plot.getTitle());
    assertArrayEquals(new int[] { 100, 120, 140 }, plot.plist);
    assertEquals(100, plot.low);
    assertEquals(140, plot.high);
    plot.dispose();

    // A file that is not an image makes the statistics program fail, which must surface as this
    // alert.
    Files.writeString(new File(stack, "d.png").toPath(), "not an image");
    assertEquals("Could not read the image statistics.", alert(frame.viewHistogramItem));
    assertFalse(frame.testLock());
  }

  @Test
  void normalizeGivesEveryImageTheChosenMedian() throws Exception {
    TestSupport.answer(NormalizeDialog.class, d -> {
      d.desFolderText.setText(out.getPath());
      d.medianChoice.select("210");
      d.close();
    });
    menu(frame.normalizeHistogramItem);
    assertEquals(out.getPath(), frame.currentFolder);
    for (int k = 0; k < 3; k++) {
      // Each square's centre gets the chosen median, for example 100 × 2.1 = 210 for slice a,
      // while the white background stays 255.
      assertEquals(210, grey(new File(out, NAMES[k]), 35 + 5 * k, 35 + 3 * k));
      assertEquals(255, grey(new File(out, NAMES[k]), 5, 5));
    }
  }

  @Test
  void pairwiseWarpsFindTheShiftBetweenNeighbours() throws Exception {
    File warps = new File(dir, "warps");
    TestSupport.answer(WarpStackDialog.class, d -> {
      d.desFolderText.setText(warps.getPath());
      d.flexXText.setText("0.5");
      d.varYBar.setValue(30);
      d.close();
    });
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The command line is printed to System.out, so stdout is captured to check which values reach
    // the program.
    System.setOut(new PrintStream(printed, true));
    try {
      menu(frame.warpStackItem);
    } finally {
      System.setOut(stdout);
    }
    // The flexibility 0.5 passes through as typed, and the bar value 30 appears as 0.3.
    assertTrue(printed.toString().contains(" 0.5 0.00001 0.02 0.2 0.1 0.3 10"), printed.toString());
    // b's square sits 5 right and 3 below a's, so laying b on a takes the shift -5 -3; the last
    // slice has no neighbour and gets 0 0.
    assertEquals("-5 -3", Files.readString(new File(warps, "a.dat").toPath()).trim());
    assertEquals("-5 -3", Files.readString(new File(warps, "b.dat").toPath()).trim());
    assertEquals("0 0", Files.readString(new File(warps, "c.dat").toPath()).trim());

    TestSupport.answer(WarpStackDialog.class, d -> {
      d.desFolderText.setText(new File(dir, "other").getPath());
      // A negative flexibility and a non-numeric one are both rejected before any folder is
      // created.
      d.flexXText.setText("-1");
      d.close();
    });
    assertEquals("Please input non-negative values.", alert(frame.warpStackItem));
    TestSupport.answer(WarpStackDialog.class, d -> {
      d.desFolderText.setText(new File(dir, "other").getPath());
      d.flexYText.setText("stiff");
      d.close();
    });
    assertEquals("Please input non-negative values.", alert(frame.warpStackItem));
    assertFalse(new File(dir, "other").exists());
    assertFalse(frame.testLock());
  }

  @Test
  void reconstructionMovesTheSlicesOntoTheirSmoothPath() throws Exception {
    File warps = new File(dir, "warps");
    warps.mkdir();
    // These files hold the same shifts that the pairwise test finds, so the reconstruction gets a
    // known path.
    Files.writeString(new File(warps, "a.dat").toPath(), "-5 -3\n");
    Files.writeString(new File(warps, "b.dat").toPath(), "-5 -3\n");
    Files.writeString(new File(warps, "c.dat").toPath(), "0 0\n");
    TestSupport.answer(SmoothStackDialog.class, d -> {
      d.desFolderText.setText(out.getPath());
      d.wrpFolderText.setText(warps.getPath());
      // A frame width of 0 averages no neighbours, so each output is just its own moved slice.
      d.fwidChoice.select("0");
      d.close();
    });
    menu(frame.smoothWarpStackItem);
    assertEquals(out.getPath(), frame.currentFolder);
    for (int k = 0; k < 3; k++) {
      File f = new File(out, NAMES[k]);
      // The path is 0, (-5,-3) and (-10,-6), so every square lands on slice b's place at
      // (25,23)-(54,52), and the pixels just outside it are white.
      assertEquals(100 + 20 * k, grey(f, 25, 23));
      assertEquals(100 + 20 * k, grey(f, 54, 52));
      assertEquals(255, grey(f, 24, 23));
      assertEquals(255, grey(f, 55, 52));
    }
    // The temporary list files must be gone once the run ends.
    for (String list : new String[] { SmoothStack.srcname, SmoothStack.desname,
        SmoothStack.srcwrpname })
      assertFalse(new File(list).exists(), list);
  }

  @Test
  void crossSectionsCutThroughTheStack() throws Exception {
    TestSupport.answer(CrosscutDialog.class, d -> {
      d.desFolderText.setText(out.getPath());
      // Two horizontal cuts lie at y = 90/3 = 30 and 60; each cut has one row per slice, so it is
      // 120 wide and 3 high.
      d.dirChoice.select("Horizontal");
      d.numChoice.select("2");
      d.close();
    });
    menu(frame.cutItem);
    assertEquals(out.getPath(), frame.currentFolder);
    assertEquals(2, out.list().length);
    BufferedImage cut = ImageIO.read(new File(out, "Horizontal000.jpg"));
    assertEquals(120, cut.getWidth());
    assertEquals(3, cut.getHeight());
    // At y = 30, x = 40 falls in b's square (grey 120) and x = 22 in a's (100), but lies left of
    // c's square, which starts at x = 30, so it is white; the tolerance allows for JPEG loss.
    assertTrue((cut.getRGB(5, 1) & 255) > 240);
    assertTrue(Math.abs((cut.getRGB(40, 1) & 255) - 120) < 12);
    assertTrue(Math.abs((cut.getRGB(22, 0) & 255) - 100) < 12);
    assertTrue((cut.getRGB(22, 2) & 255) > 240);

    frame.resetFolder(stack.getPath());
    // With no direction chosen, the cuts are sagittal at x = 120/3 = 40; at y = 55 only c's square
    // (y 26-55) is crossed, and a's (y 20-49) is not.
    TestSupport.answer(CrosscutDialog.class, d -> {
      d.desFolderText.setText(out.getPath());
      d.numChoice.select("2");
      d.close();
    });
    menu(frame.cutItem);
    cut = ImageIO.read(new File(out, "Sagittal000.jpg"));
    assertEquals(3, cut.getWidth());
    assertEquals(90, cut.getHeight());
    assertTrue(Math.abs((cut.getRGB(2, 55) & 255) - 140) < 12);
    assertTrue((cut.getRGB(0, 55) & 255) > 240);
  }
}
