/*
 * The histogram normaliser window as HistogramApplication starts it with two folders, driven
 * through its buttons; the native programs come from PATH (stubs/bin here).
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The frame is built with the two folders, as HistogramApplication starts it; every test then
 * presses buttons by sending ActionEvents to the frame.
 */
class HistogramFrameTest {

  @TempDir
  File dir;
  File src, des;
  HistogramFrame frame;

  @BeforeEach
  void folders() throws Exception {
    src = new File(dir, "src");
    des = new File(dir, "des");
    src.mkdir();
    // b.png has a rectangle of grey 150 at x 10..49, y 10..39, and a.png one of grey 90, so after
    // sorting by name the analysis should list 90 and then 150.
    TestSupport.image(new File(src, "b.png"), 80, 60, 10, 10, 40, 30, 150);
    TestSupport.image(new File(src, "a.png"), 80, 60, 20, 20, 40, 30, 90);
    frame = new HistogramFrame(200, 200, src.getPath(), des.getPath());
    frame.init();
  }

  /** Close deletes the working files that other tests look for, then exits. */
  @AfterEach
  void close() {
    // close ends in an exit, so it runs under exitStatus to keep the test JVM alive.
    TestSupport.exitStatus(frame::close);
    frame.dispose();
  }

  void press(Object button) {
    frame.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
  }

  @Test
  void analyzePlotsTheFoldersGivenAtStart() {
    assertEquals(src.getPath(), frame.srcFolderText.getText());
    press(frame.analyzeButton);
    assertArrayEquals(new int[] { 90, 150 }, frame.ana.plist);
    assertTrue(frame.ana.isShowing());
    assertEquals("Ready.", frame.statusLabel.getText());
    frame.ana.dispose();
  }

  @Test
  void analyzeReportsAFileForAFolderAndAnUnreadableImage() throws Exception {
    // A file given in place of the source folder is rejected before any analysis starts.
    frame.srcFolderText.setText(new File(src, "a.png").getPath());
    press(frame.analyzeButton);
    assertEquals("Error: please specify the correct folders.", frame.statusLabel.getText());

    // One unreadable image stops the statistics with an error, and isBusy is cleared again so the
    // buttons still work.
    Files.writeString(new File(src, "c.png").toPath(), "not an image");
    frame.srcFolderText.setText(src.getPath());
    press(frame.analyzeButton);
    assertEquals("Error: could not read the image statistics.", frame.statusLabel.getText());
    assertFalse(frame.isBusy);
  }

  @Test
  void normalizeWritesTheChosenMedianOrRejectsAWrongFolder() throws Exception {
    // With median 230, the rectangle pixel at (30, 30) comes out as 230 in both images, while (70,
    // 50) in b.png lies outside its rectangle and stays 255.
    frame.medianChoice.select("230");
    press(frame.normalizeButton);
    assertEquals(230, ImageIO.read(new File(des, "a.png")).getRGB(30, 30) & 255);
    assertEquals(230, ImageIO.read(new File(des, "b.png")).getRGB(30, 30) & 255);
    assertEquals(255, ImageIO.read(new File(des, "b.png")).getRGB(70, 50) & 255);

    // A missing source folder is rejected just like a file.
    frame.srcFolderText.setText(new File(dir, "missing").getPath());
    press(frame.normalizeButton);
    assertEquals("Error: please specify the correct folders.", frame.statusLabel.getText());
  }
}
