/*
 * The image-stack browser as AlignerApplication starts it, driven through its own menu and key
 * handlers.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the frame by calling its keyPressed and actionPerformed handlers directly, so no window
 * focus or real input is needed, and checks the folder history that the frame keeps in recent.txt
 * in the working directory.
 */
class AlignerFrameTest {

  @TempDir
  File dir;

  /**
   * recent.txt is shared by every frame started from the working directory, so it is removed after
   * each test to keep one test's history out of the next.
   */
  @AfterEach
  void dropHistory() {
    new File("recent.txt").delete();
  }

  /**
   * Builds a KEY_PRESSED event with the frame as its source and no modifiers, then hands it
   * straight to the frame's handler.
   */
  static void key(AlignerFrame f, int code) {
    f.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  static void menu(AlignerFrame f, Object item) {
    // The frame tells its menu items apart by the event source, so the item object goes in as the
    // source and the command string is left empty.
    f.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
  }

  @Test
  void browsesAFolderAndRemembersIt() throws Exception {
    // Starting with no recent.txt means the new frame has no history entries before the folder is
    // loaded.
    new File("recent.txt").delete();
    // Files are created out of name order and a text file is added, so the expected list shows
    // that only images are taken and that they are sorted by name: a, b, c.
    for (String name : new String[] { "c.jpg", "a.jpg", "b.png" })
      TestSupport.image(new File(dir, name), 60, 40, 10, 10, 20, 20, 90);
    new File(dir, "notes.txt").createNewFile();

    AlignerFrame frame = new AlignerFrame(400, 300);
    frame.init();
    // The folder to load is given through TestSupport.choose before the load item fires.
    TestSupport.choose(dir);
    menu(frame, frame.loadFolderItem);
    assertEquals(dir.getPath(), frame.currentFolder);
    assertArrayEquals(new String[] { dir + "/a.jpg", dir + "/b.png", dir + "/c.jpg" },
        frame.imageNames);

    // From a.jpg at index 0, two presses reach c.jpg at index 2 and the third leaves it there; UP
    // then gives 1, not a wrapped index, so the counter stops at the last image.
    key(frame, KeyEvent.VK_DOWN);
    key(frame, KeyEvent.VK_DOWN);
    key(frame, KeyEvent.VK_DOWN);
    assertEquals(dir + "/c.jpg", frame.viewer.imagename);
    key(frame, KeyEvent.VK_UP);
    assertEquals(1, frame.counter);

    // The jump dialog counts from 1 and the counter from 0, so typing 3 gives counter 2.
    TestSupport.answer(JumpToDialog.class, d -> {
      d.numberText.setText("3");
      d.close();
    });
    key(frame, KeyEvent.VK_G);
    assertEquals(2, frame.counter);

    // With three images, 4 is out of range: the message names the range 1 to 3, the counter keeps
    // its value and the frame's lock is released again.
    String[] alert = new String[1];
    TestSupport.answer(JumpToDialog.class, d -> {
      d.numberText.setText("4");
      d.close();
    });
    TestSupport.answer(MessageDialog.class, d -> {
      alert[0] = d.message;
      d.close();
    });
    menu(frame, frame.gotoImageItem);
    assertEquals("Please input a number between 1 and 3", alert[0]);
    assertEquals(2, frame.counter);
    assertFalse(frame.testLock());

    // Caps Lock turns the info display off and the View menu's check box follows it.
    key(frame, KeyEvent.VK_CAPS_LOCK);
    assertFalse(frame.viewer.showInfo);
    assertFalse(frame.viewInfoItem.getState());

    // Exit quits with status 0, and on the way it writes the history as a count, then each folder
    // followed by the index it was left at, here 1 entry at index 2.
    assertEquals(0, TestSupport.exitStatus(() -> menu(frame, frame.exitItem)));
    frame.dispose();
    assertEquals("1\n" + dir + "\n2\n", Files.readString(new File("recent.txt").toPath()));

    // A second frame reads that history: its first submenu item is labelled with the folder, and
    // choosing it reopens the folder at index 2, which is c.jpg.
    AlignerFrame next = new AlignerFrame(400, 300);
    next.init();
    assertEquals(dir.getPath(), next.historySubItems[0].getLabel());
    menu(next, next.historySubItems[0]);
    assertEquals(dir.getPath(), next.currentFolder);
    assertEquals(dir + "/c.jpg", next.viewer.imagename);
    next.dispose();
  }

  @Test
  void startsWithTheCompleteEntriesOfAShortHistory() throws Exception {
    // The file announces 2 entries, but the second has a folder and no index, so only the first
    // complete entry is kept and totalHistory is 1.
    Files.writeString(new File("recent.txt").toPath(), "2\n" + dir + "\n1\n/gone\n");
    AlignerFrame frame = new AlignerFrame(400, 300);
    assertEquals(1, frame.totalHistory);
    assertEquals(dir.getPath(), frame.historySubItems[0].getLabel());
    // An empty history file gives no entries.
    Files.writeString(new File("recent.txt").toPath(), "");
    assertEquals(0, new AlignerFrame(400, 300).totalHistory);
  }
}
