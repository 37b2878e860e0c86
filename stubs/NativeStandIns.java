/*
 * Stand-in for the five native stack programs that CProgram runs: getImageStatistics.exe,
 * histogram.exe, equalize.exe, crosscut.exe and warp.exe (modes 2 and 3). The wrappers in
 * stubs/bin, named exactly like the programs, start main here with the program's name first.
 * Arguments come split at spaces with their quotes kept, and the quotes are stripped. A list file
 * holds one image path per line; images are read and written with javax.imageio, in the format of
 * the destination's extension. One CProgram.CHeading line is printed per unit of progress.
 * The grey of a pixel is the mean of its R, G and B, and tissue is grey below 250.
 *
 * warp.exe is a plain stand-in: elastic registration is not rebuilt. Its warps are rigid
 * whole-pixel shifts, so the flexibility, smoothness and neighbour values are accepted and not
 * used.
 */
import java.awt.RenderingHints;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.StringTokenizer;
import javax.imageio.ImageIO;

public class NativeStandIns {

  static final int WHITE = 0xFFFFFF;

  public static void main(String[] args) throws IOException {
    String[] a = new String[args.length - 1];
    for (int i = 0; i < a.length; i++)
      a[i] = args[i + 1].replaceAll("^\"+|\"+$", "");
    if (args[0].equals("getImageStatistics.exe"))
      statistics(a[0], a[1]);
    else if (args[0].equals("histogram.exe"))
      histogram(a[0], a[1], Integer.parseInt(a[2]));
    else if (args[0].equals("equalize.exe"))
      equalize(a[0], a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]),
          Integer.parseInt(a[4]));
    else if (args[0].equals("crosscut.exe"))
      crosscut(a[0], a[1], Integer.parseInt(a[3]));
    else if (args[0].equals("warp.exe") && a[0].equals("2"))
      warps(a[1], a[3], Float.parseFloat(a[8]), Float.parseFloat(a[9]));
    else if (args[0].equals("warp.exe") && a[0].equals("3"))
      smooth(a[1], a[2], a[3], Integer.parseInt(a[4]), Integer.parseInt(a[5]));
    System.out.flush();
  }

  static void count() {
    System.out.println(CProgram.CHeading);
  }

  static List<String> list(String file) throws IOException {
    return Files.readAllLines(new File(file).toPath());
  }

  /** Drawn into an RGB image, so that a greyscale file gives its stored levels, not getRGB's. */
  static BufferedImage read(String path) throws IOException {
    BufferedImage img = ImageIO.read(new File(path));
    BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    Graphics2D g = rgb.createGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return rgb;
  }

  static void write(BufferedImage img, String path) throws IOException {
    ImageIO.write(img, path.substring(path.lastIndexOf('.') + 1), new File(path));
  }

  static int grey(int rgb) {
    return ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
  }

  /** Median grey of the tissue pixels, 255 when there is none. */
  static int median(BufferedImage img) {
    int[] hist = new int[256];
    int n = 0;
    for (int y = 0; y < img.getHeight(); y++)
      for (int x = 0; x < img.getWidth(); x++) {
        int g = grey(img.getRGB(x, y));
        if (g < 250) {
          hist[g]++;
          n++;
        }
      }
    for (int g = 0, seen = 0; g < 256; g++) {
      seen += hist[g];
      if (2 * seen > n)
        return g;
    }
    return 255;
  }

  /** getImageStatistics.exe: the image count, then one line per image with its median. */
  static void statistics(String srclist, String outfile) throws IOException {
    List<String> src = list(srclist);
    BufferedWriter out = new BufferedWriter(new FileWriter(outfile));
    out.write(src.size() + "\n");
    for (String s : src) {
      out.write(median(read(s)) + "\n");
      count();
    }
    out.close();
  }

  /** histogram.exe: scales the tissue of each image so that its median becomes the given one. */
  static void histogram(String srclist, String deslist, int median) throws IOException {
    List<String> src = list(srclist), des = list(deslist);
    for (int i = 0; i < src.size(); i++) {
      BufferedImage img = read(src.get(i));
      BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(),
          BufferedImage.TYPE_INT_RGB);
      float f = (float) median / median(img);
      for (int y = 0; y < img.getHeight(); y++)
        for (int x = 0; x < img.getWidth(); x++) {
          int rgb = img.getRGB(x, y);
          if (grey(rgb) < 250)
            rgb = scale(rgb >> 16 & 255, f) << 16 | scale(rgb >> 8 & 255, f) << 8
                | scale(rgb & 255, f);
          out.setRGB(x, y, rgb);
        }
      write(out, des.get(i));
      count();
    }
  }

  static int scale(int c, float f) {
    return Math.min(255, Math.round(c * f));
  }

  /** equalize.exe: one channel, resampled to width x height and stretched over 0..255. */
  static void equalize(String srclist, String deslist, int width, int height, int channel)
      throws IOException {
    List<String> src = list(srclist), des = list(deslist);
    int shift = 16 - 8 * channel;
    for (int i = 0; i < src.size(); i++) {
      BufferedImage img = read(src.get(i));
      BufferedImage grey = new BufferedImage(img.getWidth(), img.getHeight(),
          BufferedImage.TYPE_BYTE_GRAY);
      for (int y = 0; y < img.getHeight(); y++)
        for (int x = 0; x < img.getWidth(); x++) {
          int c = img.getRGB(x, y) >> shift & 255;
          grey.getRaster().setSample(x, y, 0, c);
        }
      BufferedImage sized = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
      Graphics2D g = sized.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(grey, 0, 0, width, height, null);
      g.dispose();
      int[] v = sized.getRaster().getSamples(0, 0, width, height, 0, (int[]) null);
      int low = 255, high = 0;
      for (int c : v) {
        low = Math.min(low, c);
        high = Math.max(high, c);
      }
      BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      for (int k = 0; k < v.length; k++) {
        int c = high > low ? (v[k] - low) * 255 / (high - low) : v[k];
        out.setRGB(k % width, k / width, c << 16 | c << 8 | c);
      }
      write(out, des.get(i));
      count();
    }
  }

  /** crosscut.exe: cuts through the stack of listed slices, sagittal (0) or horizontal (1). */
  static void crosscut(String srclist, String deslist, int direction) throws IOException {
    List<String> src = list(srclist), des = list(deslist);
    int n = des.size(), w = 0, h = 0;
    BufferedImage[] cuts = new BufferedImage[n];
    for (int s = 0; s < src.size(); s++) {
      BufferedImage img = read(src.get(s));
      if (s == 0) {
        w = img.getWidth();
        h = img.getHeight();
        for (int k = 0; k < n; k++)
          cuts[k] = direction == 0
              ? new BufferedImage(src.size(), h, BufferedImage.TYPE_INT_RGB)
              : new BufferedImage(w, src.size(), BufferedImage.TYPE_INT_RGB);
      }
      for (int k = 0; k < n; k++)
        if (direction == 0) {
          int x = (k + 1) * w / (n + 1);
          for (int y = 0; y < h; y++)
            cuts[k].setRGB(s, y, pixel(img, x, y));
        } else {
          int y = (k + 1) * h / (n + 1);
          for (int x = 0; x < w; x++)
            cuts[k].setRGB(x, s, pixel(img, x, y));
        }
      count();
    }
    for (int k = 0; k < n; k++)
      write(cuts[k], des.get(k));
  }

  /** The pixel at (x, y), white outside the image. */
  static int pixel(BufferedImage img, int x, int y) {
    if (x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight())
      return WHITE;
    return img.getRGB(x, y) & WHITE;
  }

  /**
   * warp.exe 2: for each consecutive pair, the whole-pixel shift within varx and vary of the
   * image size that best lays image i+1 on image i, by the least mean squared grey difference
   * over the overlap on a subsampled grid, written as "dx dy" into warp file i.
   */
  static void warps(String srclist, String warplist, float varx, float vary) throws IOException {
    List<String> src = list(srclist), warp = list(warplist);
    BufferedImage next = read(src.get(0));
    for (int i = 0; i < src.size(); i++) {
      String shift = "0 0";
      if (i + 1 < src.size()) {
        BufferedImage img = next;
        next = read(src.get(i + 1));
        int rx = (int) (varx * img.getWidth()), ry = (int) (vary * img.getHeight());
        int step = Math.max(1, Math.min(next.getWidth(), next.getHeight()) / 64);
        double best = Double.MAX_VALUE;
        int bx = 0, by = 0;
        for (int dy = -ry; dy <= ry; dy++)
          for (int dx = -rx; dx <= rx; dx++) {
            double sum = 0;
            int n = 0;
            for (int y = 0; y < next.getHeight(); y += step)
              for (int x = 0; x < next.getWidth(); x += step) {
                int tx = x + dx, ty = y + dy;
                if (tx >= 0 && ty >= 0 && tx < img.getWidth() && ty < img.getHeight()) {
                  int d = grey(img.getRGB(tx, ty)) - grey(next.getRGB(x, y));
                  sum += d * d;
                  n++;
                }
              }
            double err = n > 0 ? sum / n : Double.MAX_VALUE;
            if (err < best
                || err == best && Math.abs(dx) + Math.abs(dy) < Math.abs(bx) + Math.abs(by)) {
              best = err;
              bx = dx;
              by = dy;
            }
          }
        shift = bx + " " + by;
        count();
      }
      Files.writeString(new File(warp.get(i)).toPath(), shift + "\n");
    }
  }

  /**
   * warp.exe 3: P(0) = 0, P(i+1) = P(i) + shift(i); S(i) is the Gaussian-weighted mean of P(j)
   * for |j-i| <= gwid (sigma gwid/2). Image i moves by P(i) - S(i), white where nothing comes in,
   * and output i is the mean of the moved images i-fwid .. i+fwid that exist.
   */
  static void smooth(String srclist, String deslist, String warplist, int gwid, int fwid)
      throws IOException {
    List<String> src = list(srclist), des = list(deslist), warp = list(warplist);
    int n = src.size();
    BufferedImage[] img = new BufferedImage[n];
    float[][] p = new float[n][2];
    for (int i = 0; i < n; i++) {
      img[i] = read(src.get(i));
      if (i > 0 && i - 1 < warp.size()) {
        StringTokenizer t = new StringTokenizer(Files.readString(new File(warp.get(i - 1))
            .toPath()));
        p[i][0] = p[i - 1][0] + Float.parseFloat(t.nextToken());
        p[i][1] = p[i - 1][1] + Float.parseFloat(t.nextToken());
      } else if (i > 0)
        p[i] = p[i - 1].clone();
    }
    int[][] move = new int[n][2];
    for (int i = 0; i < n; i++)
      for (int c = 0; c < 2; c++) {
        float sum = 0, weights = 0;
        for (int j = Math.max(0, i - gwid); j <= Math.min(n - 1, i + gwid); j++) {
          float wt = (float) Math.exp(-2.0 * (j - i) * (j - i) / ((float) gwid * gwid));
          sum += wt * p[j][c];
          weights += wt;
        }
        move[i][c] = Math.round(p[i][c] - (gwid == 0 ? p[i][c] : sum / weights));
      }
    for (int i = 0; i < n; i++) {
      int w = img[i].getWidth(), h = img[i].getHeight();
      BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      int from = Math.max(0, i - fwid), to = Math.min(n - 1, i + fwid);
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
          int r = 0, g = 0, b = 0;
          for (int j = from; j <= to; j++) {
            int rgb = pixel(img[j], x - move[j][0], y - move[j][1]);
            r += rgb >> 16 & 255;
            g += rgb >> 8 & 255;
            b += rgb & 255;
          }
          int k = to - from + 1;
          out.setRGB(x, y, r / k << 16 | g / k << 8 | b / k);
        }
      write(out, des.get(i));
      count();
    }
  }
}
