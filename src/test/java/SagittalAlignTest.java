/*
 * The sagittal aligner as SagittalAlign starts it, driven through its viewer's mouse handlers and
 * its keys.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SagittalAlignTest {

  @TempDir
  File dir;

  /**
   * Sends a key press straight to the frame's keyPressed handler, so no window focus or real
   * keyboard is needed.
   */
  static void key(SagittalAlignFrame f, int code) {
    f.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  static MouseEvent mouse(SagittalAlignFrame f, int id, int x, int button) {
    // The modifier mask is paired with the button, so handlers that read the modifiers see the
    // same left or right press that the button field reports.
    int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_MASK : MouseEvent.BUTTON1_MASK;
    // Only x picks a slice, because each slice is drawn as a line at its own window x; y is held
    // at 100.
    return new MouseEvent(f.view, id, 0, mask, x, 100, 1, false, button);
  }

  /** Moves the pointer onto a slice's line. */
  static void pointAt(SagittalAlignFrame f, int slice) {
    // Moving to the window x of the slice's Z coordinate must make that slice the current one.
    f.view.mouseMoved(mouse(f, MouseEvent.MOUSE_MOVED, f.view.getWindowX(f.para.Zcoords[slice]),
        MouseEvent.NOBUTTON));
    assertEquals(slice, f.view.curslice);
  }

  @Test
  void placesKeySlicesAndSavesThem() throws Exception {
    // The names are given out of name order, so the first check below shows that init sorts them
    // by name.
    String[] names = { "300_1_001a.jpg", "010_1_001a.jpg", "200_1_001a.jpg", "100_1_001a.jpg" };
    for (String name : names)
      TestSupport.image(new File(dir, name), 120, 90, 20, 20, 60, 40, 90);
    SagittalAlignFrame f = new SagittalAlignFrame(1000, 500, dir.getPath(), "sagittal.jpg", 600,
        null);
    f.init();
    assertEquals("010_1_001a.jpg", f.imgFiles[0]);
    float[] start = f.para.Zcoords.clone();
    assertTrue(start[0] < start[1] && start[1] < start[2] && start[2] < start[3]);

    pointAt(f, 1);
    // Slices 0 and 3 are key slices from the start; a left press on slice 1 adds it between them.
    f.view.mousePressed(mouse(f, MouseEvent.MOUSE_PRESSED, f.view.curx, MouseEvent.BUTTON1));
    assertEquals("[0, 1, 3]", f.keyId.toString());
    // Dragged to halfway between slices 1 and 2, slice 1 takes the Z of the release point and
    // still stays below slice 2.
    int x = f.view.getWindowX((start[1] + start[2]) / 2);
    f.view.mouseDragged(mouse(f, MouseEvent.MOUSE_DRAGGED, x, MouseEvent.BUTTON1));
    f.view.mouseReleased(mouse(f, MouseEvent.MOUSE_RELEASED, x, MouseEvent.BUTTON1));
    assertEquals(f.getZMicron(x), f.para.Zcoords[1], 1e-4);
    assertTrue(f.para.Zcoords[2] > f.para.Zcoords[1]);

    // X saves translation.par, and a new frame on the same folder reads back the same key slices
    // and coordinates.
    key(f, KeyEvent.VK_X);
    File par = new File(dir, "translation.par");
    assertTrue(par.exists());
    SagittalAlignFrame reopened = new SagittalAlignFrame(1000, 500, dir.getPath(),
        "sagittal.jpg", 600, null);
    assertTrue(reopened.hasPara);
    assertEquals("[0, 1, 3]", reopened.keyId.toString());
    assertArrayEquals(f.para.Zcoords, reopened.para.Zcoords, 1e-4f);
    assertArrayEquals(f.para.Ycoords, reopened.para.Ycoords, 1e-4f);

    pointAt(f, 1);
    // A right press on key slice 1 removes it, leaving only the ends as keys.
    f.view.mousePressed(mouse(f, MouseEvent.MOUSE_PRESSED, f.view.curx, MouseEvent.BUTTON3));
    assertEquals("[0, 3]", f.keyId.toString());
    for (int slice = 1; slice <= 2; slice++) {
      f.view.mouseReleased(mouse(f, MouseEvent.MOUSE_RELEASED, f.view.curx, MouseEvent.BUTTON1));
      pointAt(f, slice);
      f.view.mousePressed(mouse(f, MouseEvent.MOUSE_PRESSED, f.view.curx, MouseEvent.BUTTON1));
    }
    assertEquals(2, f.curKey);
    // Slice 2's Z is overwritten before R, and after R even a further drag and release leave every
    // Z at its starting value.
    f.para.Zcoords[2] = 0;
    key(f, KeyEvent.VK_R);
    f.view.mouseDragged(mouse(f, MouseEvent.MOUSE_DRAGGED, x, MouseEvent.BUTTON1));
    f.view.mouseReleased(mouse(f, MouseEvent.MOUSE_RELEASED, x, MouseEvent.BUTTON1));
    assertArrayEquals(start, f.para.Zcoords, 1e-4f);

    pointAt(f, 2);
    // Enter opens the current slice's image; slice 2 is the third name in sorted order,
    // 200_1_001a.jpg.
    key(f, KeyEvent.VK_ENTER);
    assertEquals(dir + "/200_1_001a.jpg", f.viewer.imgName);
    assertTrue(f.viewer.isShowing());
    f.viewer.dispose();
    f.dispose();
  }
}
