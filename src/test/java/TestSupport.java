/*
 * Helpers shared by the tests: small images drawn on white, answers to the modal dialogs and file
 * choosers the programs open, a trap for System.exit, and a start of a program in its own JVM.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

class TestSupport {

  // MouseEvent's first use takes the toolkit's lock; done here, before any window shows, it cannot
  // meet the toolkit thread that holds that lock while it waits for MouseEvent itself.
  static {
    try {
      Class.forName("java.awt.event.MouseEvent");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes a w x h white image with a grey rectangle at (x, y) of size bw x bh. */
  static File image(File file, int w, int h, int x, int y, int bw, int bh, int grey)
      throws Exception {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    g.setColor(new Color(grey, grey, grey));
    g.fillRect(x, y, bw, bh);
    g.dispose();
    String name = file.getName();
    ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), file);
    return file;
  }

  /**
   * Waits on another thread for a showing window of the type, opened by the calling thread, and
   * acts on it on the AWT thread once the caller waits in the dialog's modal loop.
   */
  static <T extends Window> Thread answer(Class<T> type, Consumer<T> action) {
    Thread caller = Thread.currentThread();
    Thread t = new Thread(() -> {
      for (int tries = 0; tries < 600; tries++) {
        for (Window w : Window.getWindows())
          if (type.isInstance(w) && w.isShowing() && caller.getState() == Thread.State.WAITING) {
            try {
              EventQueue.invokeAndWait(() -> action.accept(type.cast(w)));
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
            return;
          }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    t.start();
    return t;
  }

  /** Picks the folder in the next file chooser that opens. */
  static Thread choose(File folder) {
    return answer(JDialog.class, d -> {
      JFileChooser chooser = find(d, JFileChooser.class);
      chooser.setSelectedFile(folder);
      chooser.approveSelection();
    });
  }

  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null)
          return found;
      }
    return null;
  }

  /** The folder's names in name order. */
  static String[] sorted(File folder) {
    String[] names = folder.list();
    Arrays.sort(names);
    return names;
  }

  /** The first showing window of the type, or null. */
  static <T extends Window> T showing(Class<T> type) {
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing())
        return type.cast(w);
    return null;
  }

  /** Runs r and returns the status it passes to System.exit, or -1 when it does not exit. */
  static int exitStatus(Runnable r) {
    SecurityManager old = System.getSecurityManager();
    int[] status = { -1 };
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}

      public void checkExit(int s) {
        status[0] = s;
        throw new SecurityException("exit " + s);
      }
    });
    try {
      r.run();
    } catch (SecurityException e) {
    } finally {
      System.setSecurityManager(old);
    }
    return status[0];
  }

  /** Starts a program from target/classes in its own JVM, in dir. */
  static Process start(File dir, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp",
        new File("target/classes").getAbsolutePath()));
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
  }

  /** Starts the image server stand-in on 127.0.0.1 and waits until it listens. */
  static Process server(File storage, String user, String password) throws Exception {
    Process p = start(storage, "ImageServerStandIn", storage.getPath(), user, password);
    String line = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()))
        .readLine();
    if (!line.startsWith("Image server stand-in listening"))
      throw new IllegalStateException(line);
    return p;
  }

  static void stop(Process server) throws Exception {
    server.destroy();
    server.waitFor();
  }

  /** Runs a program as start does and returns what it printed. */
  static String run(File dir, String... args) throws Exception {
    Process p = start(dir, args);
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }
}
