/*
 * The segmentation repair window, driven through its keys, control panel and mouse handlers; its
 * rendering is read from the frame's display buffer.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The frame is driven through its handlers and checked through its pixels array, the buffer it
 * renders into.
 */
class ImageRepairTest {

  @TempDir
  File dir;

  static void key(ImageRepairFrame f, int code) {
    f.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  /** Mouse event on the view at image pixel (x, y). */
  static MouseEvent at(ImageRepairFrame f, int id, int x, int y) {
    // Scales the image pixel to view coordinates, rounding up: with wid 200 and a 400-wide view, x
    // 145 gives (58000 + 199) / 200 = 290. Rounding up keeps the view point inside the same image
    // pixel when the view is smaller than the image.
    int vx = (x * f.view.getSize().width + f.wid - 1) / f.wid;
    int vy = (y * f.view.getSize().height + f.hit - 1) / f.hit;
    return new MouseEvent(f.view, id, 0, MouseEvent.BUTTON1_DOWN_MASK, vx, vy, 1, false,
        MouseEvent.BUTTON1);
  }

  static int shown(ImageRepairFrame f, int x, int y) {
    // The display buffer is row-major, wid pixels per row.
    return f.pixels[y * f.wid + x];
  }

  @Test
  void repairsTheSegmentationAndKeepsItsParameters() throws Exception {
    // two regions: a light one at (40, 40) and a dark one at (145, 85)
    File png = new File(dir, "section.png");
    // The light region is grey 220 at 20..59 and the dark one grey 100 at 120..169 by 60..109;
    // (100, 10) lies in neither.
    TestSupport.image(png, 200, 150, 20, 20, 40, 40, 220);
    java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(png);
    java.awt.Graphics g = img.getGraphics();
    g.setColor(new java.awt.Color(100, 100, 100));
    g.fillRect(120, 60, 50, 50);
    javax.imageio.ImageIO.write(img, "png", png);

    ImageRepairFrame frame = new ImageRepairFrame(png.getPath());
    frame.init();
    // On opening, each selected region is drawn in the blue channel with its own grey, 0xDC = 220
    // and 0x64 = 100, and the background is white.
    assertEquals(0xFF0000DC, shown(frame, 40, 40));
    assertEquals(0xFF000064, shown(frame, 145, 85));
    assertEquals(0xFFFFFFFF, shown(frame, 100, 10));

    // S switches every region to red; a click then switches back only the region under the mouse,
    // and the other one stays red.
    key(frame, KeyEvent.VK_S);
    assertEquals(0xFFDC0000, shown(frame, 40, 40));
    assertEquals(0xFF640000, shown(frame, 145, 85));
    frame.view.mouseClicked(at(frame, MouseEvent.MOUSE_CLICKED, 145, 85));
    assertEquals(0xFF000064, shown(frame, 145, 85));
    assertEquals(0xFFDC0000, shown(frame, 40, 40));

    // After L, two move-and-click pairs at (100, 20) and (100, 120) set a vertical symmetry line
    // through x = 100, within a pixel after the view round trip, and the control panel labels it
    // Manual.
    key(frame, KeyEvent.VK_L);
    frame.view.mouseMoved(at(frame, MouseEvent.MOUSE_MOVED, 100, 20));
    frame.view.mouseClicked(at(frame, MouseEvent.MOUSE_CLICKED, 100, 20));
    frame.view.mouseMoved(at(frame, MouseEvent.MOUSE_MOVED, 100, 120));
    frame.view.mouseClicked(at(frame, MouseEvent.MOUSE_CLICKED, 100, 120));
    int[] line = frame.para.symline;
    assertTrue(Math.abs(line[0] - 100) <= 1 && Math.abs(line[1] - 100) <= 1);
    assertEquals("Manual", frame.control.symlineTypeLabel.getText());

    // X saves the parameters next to the image, so a new frame on the same path reads back the
    // mask and the line and again draws the first region red.
    key(frame, KeyEvent.VK_X);
    ImageRepairFrame reopened = new ImageRepairFrame(png.getPath());
    assertEquals(1, reopened.para.componentMask[0]);
    assertEquals(0, reopened.para.componentMask[1]);
    assertArrayEquals(line, reopened.para.symline);
    assertEquals(0xFFDC0000, reopened.pixels[40 * reopened.wid + 40]);
    reopened.dispose();

    // At threshold 210 the grey-220 region is no longer selected and turns white, while the
    // grey-100 region stays red.
    frame.control.thresholdChoice.select("210");
    frame.control.itemStateChanged(new ItemEvent(frame.control.thresholdChoice,
        ItemEvent.ITEM_STATE_CHANGED, "210", ItemEvent.SELECTED));
    assertEquals(0xFFFFFFFF, shown(frame, 40, 40));
    assertEquals(0xFF640000, shown(frame, 145, 85));

    // The dark region with its rim covers 52 by 52 = 2704 pixels, fewer than 3000, so this cluster
    // size removes it as well.
    frame.control.clustersizeText.setText("3000");
    frame.control.actionPerformed(new ActionEvent(frame.control.updateClusterSizeButton,
        ActionEvent.ACTION_PERFORMED, ""));
    assertEquals(0xFFFFFFFF, shown(frame, 145, 85));
    frame.dispose();
  }

  @Test
  void parametersThatCannotBeReadKeepTheDefaultsAndSave() {
    // A parameter file that cannot be read leaves the defaults in place: threshold 250 and every
    // mask entry 1. Writing them and reading them back keeps them.
    SegmentationParameter par = new SegmentationParameter(new File(dir, "none.par").getPath());
    par.write(new File(dir, "saved.par").getPath());
    SegmentationParameter saved = new SegmentationParameter(new File(dir, "saved.par").getPath());
    assertEquals(250, saved.threshold);
    assertEquals(1, saved.componentMask[SegmentationParameter.numComponents - 1]);
  }
}
