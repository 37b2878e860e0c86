/*
 * Registers one key listener on a component and on every component inside it, so a frame's keys
 * work wherever the focus is. Frames call it once their children are added.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;

public class RecursiveKeyListener {

  public static void addKeyListenerRecursively(Component c, KeyListener l) {
    c.addKeyListener(l);
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++)
        addKeyListenerRecursively(children[i], l);
    }
  }
}
