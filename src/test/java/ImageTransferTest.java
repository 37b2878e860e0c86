/*
 * The image transfer client: its window's steps, the ImageTransfer tool and its PNG output, with
 * uploads going to the image server stand-in on this machine (imagetransfer.host, set by the
 * build).
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Frames are built through the frame helper and run their steps when an ActionEvent comes from a
 * button; uploads land under storage, where remote looks for them.
 */
class ImageTransferTest {

  @TempDir
  File dir;
  File src, compressed, storage;
  Process server;

  @BeforeEach
  void sources() throws Exception {
    src = new File(dir, "plate");
    compressed = new File(dir, "compressed");
    storage = new File(dir, "storage");
    src.mkdir();
    compressed.mkdir();
    storage.mkdir();
    // The two plates differ in size, 200x160 and 120x80, so each output's size shows which input
    // it came from and by what factor it shrank.
    TestSupport.image(new File(src, "p_3_002b.jpg"), 200, 160, 40, 40, 80, 60, 90);
    TestSupport.image(new File(src, "p_1_001a.jpg"), 120, 80, 20, 20, 40, 30, 90);
  }

  @AfterEach
  void stopServer() throws Exception {
    if (server != null)
      TestSupport.stop(server);
  }

  /**
   * Mode 1 is used for the separate compress and send steps, and mode 0 for the one-step express
   * send.
   */
  static ImageTransferFrame frame(File src, File compressed, int mode) {
    ImageTransferFrame f = new ImageTransferFrame(500, 150, mode);
    f.init();
    f.srcFolderText.setText(src.getPath());
    f.desFolderText.setText(compressed.getPath());
    return f;
  }

  static void press(ImageTransferFrame f, Object button) {
    f.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
  }

  /**
   * Uploaded files are read back from this fixed folder under storage.
   */
  File remote(String name) {
    return new File(storage, "d/webuser/website/imageprocess/client/plate/" + name);
  }

  @Test
  void compressRenamesByWellAndShrinksFourTimes() throws Exception {
    ImageTransferFrame f = frame(src, compressed, 1);
    press(f, f.compressButton);
    // Mode 1 renames p_1_001a to 001_1_001a and p_3_002b to 038_3_002b, and it shrinks by 4:
    // 200x160 becomes 50x40.
    assertArrayEquals(new String[] { "001_1_001a.jpg", "038_3_002b.jpg" }, TestSupport.sorted(compressed));
    BufferedImage img = ImageIO.read(new File(compressed, "038_3_002b.jpg"));
    assertEquals(50, img.getWidth());
    assertEquals(40, img.getHeight());
    assertEquals("Compressing completed.", f.statusLabel.getText());
    f.dispose();
  }

  @Test
  void processOpensTheProcessorUntilItCloses() {
    ImageTransferFrame f = frame(src, compressed, 1);
    f.algFolderText.setText(new File(dir, "aligned").getPath());
    // While the processor window is open, the frame stays busy and compress does nothing, so the
    // compressed folder is still empty.
    press(f, f.processButton);
    assertTrue(f.procframe.isShowing());
    assertEquals(compressed.getPath(), f.procframe.rawFolder);
    assertEquals(new File(dir, "aligned").getPath(), f.procframe.alignedFolder);
    press(f, f.compressButton);
    assertEquals(0, compressed.list().length);

    // Closing the processor window through its window listener ends the step, sets the final
    // status and clears isBusy.
    f.procframe.dispatchEvent(new WindowEvent(f.procframe, WindowEvent.WINDOW_CLOSING));
    assertFalse(f.procframe.isShowing());
    assertEquals("Processing completed.", f.statusLabel.getText());
    assertFalse(f.isBusy);
    f.procframe.dispose();
    f.dispose();
  }

  @Test
  void sendUploadsTheCompressedImages() throws Exception {
    server = TestSupport.server(storage, "admin", "PASSWORD_PLACEHOLDER");
    ImageTransferFrame f = frame(src, compressed, 1);
    press(f, f.compressButton);
    press(f, f.sendButton);
    assertEquals("Sending completed.", f.statusLabel.getText());
    // Each uploaded file must match its compressed file byte for byte.
    for (String name : compressed.list())
      assertArrayEquals(Files.readAllBytes(new File(compressed, name).toPath()),
          Files.readAllBytes(remote(name).toPath()));

    // One remote file is replaced with other bytes and the other is removed. The second send then
    // reports that some images went wrong, yet the removed one is uploaded again.
    Files.write(remote("001_1_001a.jpg").toPath(), new byte[] { 1 });
    remote("038_3_002b.jpg").delete();
    press(f, f.sendButton);
    assertEquals("Sending failed for some images.", f.statusLabel.getText());
    assertTrue(remote("038_3_002b.jpg").exists());
    f.dispose();
  }

  @Test
  void expressSendCompressesAndUploadsInOneStep() throws Exception {
    server = TestSupport.server(storage, "admin", "PASSWORD_PLACEHOLDER");
    ImageTransferFrame f = frame(src, compressed, 0);
    // The express send uploads both renamed images, shrunk by 4 (120 wide becomes 30), and leaves
    // nothing in the compressed folder.
    press(f, f.directSendButton);
    assertEquals("Sending completed.", f.statusLabel.getText());
    assertArrayEquals(new String[] { "001_1_001a.jpg", "038_3_002b.jpg" },
        TestSupport.sorted(remote("").getAbsoluteFile()));
    assertEquals(30, ImageIO.read(remote("001_1_001a.jpg")).getWidth());
    assertEquals(0, compressed.list().length);

    // An extra .tif that cannot be read makes the status report a problem, while the two readable
    // images are still uploaded.
    Files.writeString(new File(src, "p_2_001a.tif").toPath(), "no image the toolkit reads");
    for (File sent : remote("").getAbsoluteFile().listFiles())
      sent.delete();
    press(f, f.directSendButton);
    assertEquals("Sending failed for some images.", f.statusLabel.getText());
    assertArrayEquals(new String[] { "001_1_001a.jpg", "038_3_002b.jpg" },
        TestSupport.sorted(remote("").getAbsoluteFile()));
    f.dispose();
  }

  @Test
  void imageTransferToolWritesRenamedSmallerImages() throws Exception {
    // The command-line tool names the second plate 028 rather than the frame's 038, and it shrinks
    // by 4 as well: 80 high becomes 20.
    TestSupport.run(dir, "ImageTransfer", src.getPath(), compressed.getPath());
    assertArrayEquals(new String[] { "001_1_001a.jpg", "028_3_002b.jpg" }, TestSupport.sorted(compressed));
    assertEquals(20, ImageIO.read(new File(compressed, "001_1_001a.jpg")).getHeight());
  }

  @Test
  void otherFormatsAreWrittenAsPng() throws Exception {
    // With these arguments the names match the tool's, and processImages writes PNG: bytes 1 to 3
    // of the file spell "PNG", and 200 wide becomes 50.
    String[] names = ImageTransfer.getFileNames(src.getPath(), true);
    String[] outputs = ImageTransfer.getOutputNames(compressed.getPath(), names, 13, 4, 5, 1);
    ImageTransfer.processImages(names, outputs, 4, 1, null);
    assertArrayEquals(new String[] { "001_1_001a.png", "028_3_002b.png" }, TestSupport.sorted(compressed));
    byte[] png = Files.readAllBytes(new File(compressed, "028_3_002b.png").toPath());
    assertEquals("PNG", new String(png, 1, 3));
    assertEquals(50, ImageIO.read(new File(compressed, "028_3_002b.png")).getWidth());
  }
}
