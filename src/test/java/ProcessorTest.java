/*
 * The image processor window with its validator, repair and sagittal windows, driven through the
 * buttons, keys and window events the programs handle.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests build the processor, validator and aligner windows and drive them through handler calls
 * and dispatched window events.
 */
class ProcessorTest {

  @TempDir
  File dir;
  File raw, aligned;
  /**
   * The names are out of order and each rectangle sits 20 pixels further right, so sorted output
   * and image content show the processing order.
   */
  static final String[] NAMES = { "030_1_001c.jpg", "010_1_001a.jpg", "020_1_001b.jpg" };

  @BeforeEach
  void rawImages() throws Exception {
    raw = new File(dir, "raw");
    aligned = new File(dir, "aligned");
    raw.mkdir();
    aligned.mkdir();
    for (int i = 0; i < NAMES.length; i++)
      TestSupport.image(new File(raw, NAMES[i]), 120, 90, 10 + 20 * i, 20, 45, 45, 90);
  }

  static void press(ImageProcessorFrame p, Object button) {
    p.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
  }

  /**
   * WINDOW_CLOSING is dispatched, not dispose called, so that the window's own closing listener
   * runs.
   */
  static void close(java.awt.Window w) {
    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
  }

  /**
   * Every test using this helper starts with all three raw images aligned into the aligned folder.
   */
  ImageProcessorFrame processed() {
    ImageProcessorFrame p = new ImageProcessorFrame(200, 160, raw.getPath(), aligned.getPath(),
        null);
    p.init();
    press(p, p.processAllButton);
    return p;
  }

  @Test
  void validatorSendsTheImageToRepairAndMarksItFixed() throws Exception {
    // A fourth image with an upper-case .JPG extension is added, and everything is copied to the
    // aligned folder so that the validator has one aligned image per raw image.
    TestSupport.image(new File(raw, "040_1_001d.JPG"), 120, 90, 70, 20, 45, 45, 90);
    for (String name : raw.list())
      Files.copy(new File(raw, name).toPath(), new File(aligned, name).toPath());
    ImageValidatorFrame v = new ImageValidatorFrame(400, 300, raw.getPath(), aligned.getPath(),
        null);
    v.init();
    // The validator opens on the first name in sorted order, and DOWN moves to the next one.
    assertEquals(aligned + "/010_1_001a.jpg", v.view.imgName);
    v.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, 'v'));
    assertEquals(aligned + "/020_1_001b.jpg", v.view.imgName);

    // F opens the repair window on the raw version of the current image. X there writes its .par
    // file next to the raw image and marks index 1 as fixed in the four-entry array.
    v.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F, 'f'));
    assertEquals(raw + "/020_1_001b.jpg", v.repair.gi.imageName);
    v.repair.keyPressed(new KeyEvent(v.repair, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x'));
    assertTrue(new File(raw, "020_1_001b.par").exists());
    assertArrayEquals(new boolean[] { false, true, false, false }, v.fixed);
    // Two more DOWN presses reach index 3, the .JPG image, and F opens that one.
    v.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, 'v'));
    v.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, 'v'));
    v.keyPressed(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F, 'f'));
    assertEquals(raw + "/040_1_001d.JPG", v.repair.gi.imageName);
    v.repair.dispose();
    v.dispose();
  }

  @Test
  void preProcessAlignsEveryRawImage() throws Exception {
    ImageProcessorFrame p = processed();
    // All three raw names appear in the aligned folder, the counters stop at 3 of 3, and the
    // 120-pixel width is kept.
    assertArrayEquals(new String[] { NAMES[1], NAMES[2], NAMES[0] }, TestSupport.sorted(aligned));
    assertEquals(3, p.totImg);
    assertEquals(3, p.curImg);
    assertEquals("Processing finished.", p.statusLabel.getText());
    assertEquals(120, javax.imageio.ImageIO.read(new File(aligned, NAMES[0])).getWidth());
    p.dispose();
  }

  @Test
  void inspectionEndsWhenTheValidatorCloses() throws Exception {
    ImageProcessorFrame p = processed();
    // The validator gets the very same fixed array as the processor, not a copy, so marks made
    // there are seen by commit. Process All is refused with an inspection status until the
    // validator closes.
    press(p, p.repairButton);
    assertTrue(p.vFrame.isShowing());
    assertSame(p.fixed, p.vFrame.fixed);
    press(p, p.processAllButton);
    assertEquals("In Inspection.", p.statusLabel.getText());
    close(p.vFrame);
    assertEquals("Inspection finished.", p.statusLabel.getText());
    assertFalse(p.isBusy);
    p.dispose();
  }

  @Test
  void commitRealignsTheFixedImagesOrAll() throws Exception {
    ImageProcessorFrame p = processed();
    press(p, p.repairButton);
    // Only index 1 is marked before closing, and the aligned folder is emptied so that commit's
    // output can be counted.
    p.vFrame.keyPressed(new KeyEvent(p.vFrame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, 'v'));
    p.vFrame.setCurrentFixed();
    close(p.vFrame);
    for (File f : aligned.listFiles())
      f.delete();

    // Commit realigns only 020_1_001b and then clears all marks, so a second commit writes nothing
    // new.
    press(p, p.processRepairedButton);
    assertArrayEquals(new String[] { "020_1_001b.jpg" }, TestSupport.sorted(aligned));
    assertArrayEquals(new boolean[3], p.fixed);
    press(p, p.processRepairedButton);
    assertEquals(1, TestSupport.sorted(aligned).length);

    // Repair All realigns all three images whatever the marks say.
    press(p, p.repairAllButton);
    assertEquals(3, TestSupport.sorted(aligned).length);
    assertEquals("Committing finished.", p.statusLabel.getText());
    p.vFrame.dispose();
    p.dispose();
  }

  @Test
  void align3DBlocksTheButtonsUntilTheAlignerCloses() throws Exception {
    ImageProcessorFrame p = processed();
    // The aligner window gets the aligned folder; while it is open the status keeps the last
    // processing text, and the repair button opens no validator.
    press(p, p.alignButton);
    SagittalAlignFrame s = TestSupport.showing(SagittalAlignFrame.class);
    assertEquals(aligned.getPath(), s.imgFolder);
    assertEquals("Processing...3 of 3", p.statusLabel.getText());
    press(p, p.repairButton);
    assertNull(p.vFrame);

    // Closing the aligner sets the alignment status and frees the buttons, so repair now opens the
    // validator.
    close(s);
    assertEquals("Alignment finished.", p.statusLabel.getText());
    press(p, p.repairButton);
    assertNotNull(p.vFrame);
    p.vFrame.dispose();
    s.dispose();
    p.dispose();
  }
}
