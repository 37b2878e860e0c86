/*
 * The single-image viewer that ImageViewer starts, zoomed through its own key handler.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageViewerTest {

  @TempDir
  File dir;

  @Test
  void bracketsHalveAndDoubleTheWindow() throws Exception {
    // The frame is made 100x100, but after init it takes the image's width of 200.
    File img = TestSupport.image(new File(dir, "slice.jpg"), 200, 120, 50, 30, 40, 40, 80);
    ImageViewerFrame frame = new ImageViewerFrame(100, 100, img.getPath());
    frame.init();
    assertEquals(200, frame.getSize().width);

    // ']' doubles the window to 400x240; the status line then shows Scaling: 1.
    frame.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CLOSE_BRACKET,
        ']'));
    assertEquals(400, frame.getSize().width);
    assertEquals(240, frame.getSize().height);
    assertEquals("Image name: " + img.getPath() + " Scaling: 1", frame.statusLabel.getText());

    // Each '[' halves the window: 400 becomes 200 and then 100, with the height 60, and Scaling
    // goes down to -1.
    frame.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_OPEN_BRACKET,
        '['));
    frame.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_OPEN_BRACKET,
        '['));
    assertEquals(100, frame.getSize().width);
    assertEquals(60, frame.getSize().height);
    assertTrue(frame.statusLabel.getText().endsWith("Scaling: -1"));
    frame.dispose();
  }
}
