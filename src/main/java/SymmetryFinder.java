/*
 * Finds a line of symmetry in a GeneImage, returned as an x on the top row and an x on the bottom
 * row. getBandDifference scores a candidate line by walking along it and summing the squared
 * colour differences between pixels sampled at mirrored offsets on either side; a lower score
 * means more symmetric. getLine searches from coarse to fine, stepping by powers of two and
 * narrowing the top-row range around the best hit after each pass. Images wider than 500 pixels
 * are searched first at quarter resolution, and the result is then refined on the full image.
 */
import java.awt.Color;

public class SymmetryFinder {
  /**
   * These ratios scale with image width. A width of 358 gives a radius of about 10, a band of
   * about 20 and a search half-width of about 40.
   */
  static float radiusRatio = 0.02793296f;
  static float bandwidthRatio = 0.05586592f;
  static float searchwidthRatio = 0.11173184f;
  /**
   * Score given to a line with too few samples. Any real score below it wins.
   */
  static float maxdiff = 1e5f;
  /**
   * One pixel pair contributes at most 3*255^2 = 195075 divided by this, about 0.0118.
   */
  static float diffScale = 16581375f;
  /**
   * Minimum number of sampled pixel pairs for a score to count.
   */
  static int threshold = 100;
  public SymmetryFinder() {
  }

  public static int[] getLineOfSymmetry(GeneImage img) {
    if (img.width > 500) {
      return getLineOfSymmetryLarge(img);

    }
    else {
      return getLineOfSymmetrySmall(img);
    }

  }

  public static int[] getLineOfSymmetrySmall(GeneImage img) {
    return getLine(img,1);
  }
  public static int[] getLineOfSymmetryLarge(GeneImage img) {
    int subSample = 4;
    // get a sub-sampled image
    int subwidth = img.width / subSample;
    int subheight = img.height / subSample;

    // Nearest-pixel subsampling with no averaging, taking every fourth pixel of every fourth row.
    // A 1000x800 image becomes 250x200.
    int[] subpix = new int[subwidth * subheight];
    for (int y = 0; y < subheight; y++) {
      for (int x = 0; x < subwidth; x++) {
        subpix[y * subwidth + x] = img.pixels[y * subSample * img.width + x * subSample];
      }
    }
    GeneImage subimg = new GeneImage(subpix, subwidth, subheight, false, img.threshold);
    int[] sym;

    // The refinement window is the coarse result times 4, plus or minus 16. A coarse hit of
    // (60,70) searches the top row over 224..256 and the bottom row over 264..296.
    sym = getLine(subimg,1);
    // refine the coarse result on the full image
    sym = getLine(img, new int[] {
                 sym[0] * subSample - 4 * subSample,
                 sym[0] * subSample + 4 * subSample}
                 , new int[] {
                 sym[1] * subSample - 4 * subSample,
                 sym[1] * subSample + 4 * subSample});

    return sym;
  }

  public static int[] getLine(GeneImage img, int[] origin, int[] target) {
    int width_power = 0;
    int width = 1;
    // The start width is the smallest power of two with 4*width at least the range. A range of 32
    // gives width 8, so the passes step by 8, 4, 2 and 1.
    while (width * 4 < origin[1] - origin[0]) {
      width = width * 2;
      width_power++;
    }
    int[] sym = new int[] {0, 0};
    System.out.println("Looking for symmetry...");
    int originLow = origin[0];
    int originHigh = origin[1];
    int targetLow = target[0];
    int targetHigh = target[1];
    int w = 0;
    for (int p = width_power; p >= 0; p--) {
      float tempdiff = maxdiff;
      w = 1 << p;
      // Every top x is paired with every bottom x. Only the top range narrows between passes,
      // while the bottom range stays fixed.
      for (int low = originLow; low < originHigh; low += w) {
        System.out.println("Low: " + low);
        for (int hi = targetLow; hi < targetHigh; hi += w) {
          // The step w is also passed as the spacing between band samples, so coarse passes sample
          // farther from the line.
          float dis = getBandDifference(img, low, 0, hi, img.height - 1, w, 1, 1);
          if (dis < tempdiff) {
            tempdiff = dis;
            sym[0] = low;
            sym[1] = hi;
          }
        }
      }
      // tempdiff restarts each pass. If no candidate beats maxdiff in a pass, sym keeps its
      // earlier value, which starts as {0,0}. The next pass scores the best x again and the x
      // half a step to each side of it.
      originLow = sym[0] - w / 2;
      originHigh = sym[0] + w / 2 + 1;
    }
    System.out.println("Symmetry at: " + sym[0] + " " + sym[1]);
    return sym;
  }

  public static int[] getLine(GeneImage img, int blocksize) {
    int hi, low;

    int[] sym = new int[] {0, 0};
    float dis;
    // The top-row search starts within midWidth of the image centre's x, and the bottom row spans
    // the whole width. The passes step by 16, 8, 4, 2 and 1 times blocksize.
    int midWidth = (int) (img.width * searchwidthRatio);
    int max_p = 4;
    int width = 1 << max_p;

    // set threshold for the deviation from the presumed axis of symmetry
    float radius = radiusRatio * img.width;

    System.out.println("Looking for symmetry...");

    //Recursively divide and conquer
    int originLow = (int) img.center[0] - midWidth;
    int originHigh = (int) img.center[0] + midWidth;
    int targetLow = 0;
    int targetHigh = img.width;
    int w = 0;
    for (int p = max_p; p >= 0; p--) {
      float tempdiff = maxdiff;
      w = 1 << p;
      for (low = originLow; low < originHigh; low += w * blocksize) {
        System.out.println("Low: " + low);
        for (hi = targetLow; hi < targetHigh; hi += w * blocksize) {
          // A line is scored only if the image centre lies within radius of it.
          if (getDistance(img.center, low, 0, hi, img.height - 1) <= radius) {
            dis = getBandDifference(img, low, 0, hi, img.height - 1, w, blocksize, 1);
            if (dis < tempdiff) {
              tempdiff = dis;
              sym[0] = low;
              sym[1] = hi;
            }
          }
        }
      }
      originLow = sym[0] - w / 2;
      originHigh = sym[0] + w / 2 + 1;
    }
    System.out.println("Symmetry at: " + sym[0] + " " + sym[1]);
    return sym;
  }

  public static float getDistance(float[] point, int a, int b, int c, int d) {
    // The two vectors run from the top point (a,b) to the other end and to the point. With the
    // direction normalised, the absolute cross product is the perpendicular distance to the
    // infinite line.
    float[] ab = new float[] {
        c - a, d - b};
    float[] ao = new float[] {
        point[0] - a, point[1] - b};
    MathVector2.normalize(ab);
    return Math.abs(MathVector2.cross(ab, ao));
  }

  // use a band of pixels to calculate the difference
  public static float getBandDifference(GeneImage img, int a, int b, int c, int d, int w,
                                        int blocksize, float bandRatio) {
    // get the direction of the line
    float[] direction = new float[] {c - a, d - b};
    // Truncated to whole pixels. It sets how many steps are taken along the line.
    int lineLength = (int) MathVector2.getMagnitude(direction);
    MathVector2.normalize(direction);
    // perpendicular to the line
    float[] refdir = new float[] {direction[1], -direction[0]};
    // try a wider band for the difference
    int diffbandwid = (int) (img.width * bandwidthRatio * bandRatio);
    MathVector2.scale(refdir, w);
    MathVector2.scale(direction, blocksize);
    MathVector2.scale(refdir, blocksize);
    float[] ref1;
    float[] ref2;
    float[] origin = new float[] {
        a, b}; //start position
    int distance = 0;
    Color gray_1, gray_2;
    float diffsum = 0;
    int sampleCount = 0;
    // Each step along the line starts both samples back on the line, then pushes them out in
    // opposite perpendicular directions.
    for (distance = 0; distance < lineLength; distance += blocksize) {
      ref1 = new float[] {
          origin[0], origin[1]};
      ref2 = new float[] {
          origin[0], origin[1]};
      for (int i = 0; i < diffbandwid; i += blocksize) {
        ref1[0] += refdir[0];
        ref1[1] += refdir[1];
        ref2[0] -= refdir[0];
        ref2[1] -= refdir[1];
        // make sure we stay within image boundaries
        if ( (ref1[0] <= 0) || (ref1[0] >= img.width - 1) || (ref1[1] <= 0) ||
            (ref1[1] >= img.height - 1) || (ref2[0] <= 0) || (ref2[0] >= img.width - 1) ||
            (ref2[1] <= 0) || (ref2[1] >= img.height - 1)
            ) {
          continue;
        }
        // A pair is skipped when either point lies on or beyond the border, and skipped pairs do
        // not count toward sampleCount.
        gray_1 = getPixelColor(img, ref1[0], ref1[1]);
        gray_2 = getPixelColor(img, ref2[0], ref2[1]);
        // This compares references. getPixelColor returns the Color.white constant only when a
        // sample is outside the image or unselected, so a computed white still counts. A pair
        // where only one side is unselected is still compared against white.
        if ( (gray_1 == Color.white) && (gray_2 == Color.white)) {
          continue;
        }
        sampleCount++;
        diffsum += getPixelDifference(gray_1, gray_2);
      }
      origin[0] += direction[0];
      origin[1] += direction[1];
    }
    // Fewer than threshold samples gives maxdiff, so a line lying mostly off the image or outside
    // the selection cannot win with a small sum.
    if (sampleCount >= threshold) {
      return diffsum;
    }
    else {
      return maxdiff;
    }

  }

  public static float getPixelDifference(Color gray_1, Color gray_2) {
    // Squared RGB distance, scaled by diffScale.
    return ( (gray_1.getRed() - gray_2.getRed()) * (gray_1.getRed() - gray_2.getRed()) +
            (gray_1.getGreen() - gray_2.getGreen()) *
            (gray_1.getGreen() - gray_2.getGreen()) +
            (gray_1.getBlue() - gray_2.getBlue()) * (gray_1.getBlue() - gray_2.getBlue())) /
        diffScale;

  }

  public static float getPixelDifference(float[] gray_1, float[] gray_2) {
    // Same measure for float triples.
    return ( (gray_1[0] - gray_2[0]) * (gray_1[0] - gray_2[0]) +
            (gray_1[1] - gray_2[1]) * (gray_1[1] - gray_2[1]) +
            (gray_1[2] - gray_2[2]) * (gray_1[2] - gray_2[2])) / diffScale;

  }

  public static float getPixelGradient(GeneImage img, float x, float y) {
    // Bilinear interpolation of img.grad. For x=2.25 and y=5.5, the x weights are (0.75,0.25) and
    // the y weights are (0.5,0.5).
    int x_low = (int) Math.floor(x);
    int x_hi = x_low + 1;
    int y_low = (int) Math.floor(y);
    int y_hi = y_low + 1;
    int[][] coords = new int[][] {
        {
        x_low, x_hi}
        , {
        y_low, y_hi}
    };
    float[][] weights = new float[][] {
        {
        x_hi - x, x - x_low}
        , {
        y_hi - y, y - y_low}
    };

    float sum = 0;
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 2; j++) {
        int cx = coords[0][i];
        int cy = coords[1][j];
        if ( (cx < 0) || (cy < 0) || (cx >= img.width) || (cy >= img.height)) {
          return 0;
        }
        // selected is indexed [x][y], while grad and pixels are row-major at y*width+x. Any
        // invalid neighbour makes the whole result 0.
        if (img.selected[cx][cy] == false) {
          return 0;
        }
        else {
          sum += (img.grad[cy * img.width + cx] * weights[0][i] * weights[1][j]);
        }
      }
    }
    return sum;
  }
  public static Color getPixelColor(GeneImage img, float x, float y) {
    int x_low = (int) Math.floor(x);
    int x_hi = x_low + 1;
    int y_low = (int) Math.floor(y);
    int y_hi = y_low + 1;
    int[][] coords = new int[][] {
        {
        x_low, x_hi}
        , {
        y_low, y_hi}
    };
    float[][] weights = new float[][] {
        {
        x_hi - x, x - x_low}
        , {
        y_hi - y, y - y_low}
    };
    float r = 0.0f;
    float g = 0.0f;
    float b = 0.0f;
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 2; j++) {
        int cx = coords[0][i];
        int cy = coords[1][j];
        if ( (cx < 0) || (cy < 0) || (cx >= img.width) || (cy >= img.height)) {
          return Color.white;
        }
        if (img.selected[cx][cy] == false) {
          return Color.white;
        }
        // An exact x of width-1 puts x_hi out of range, so samples on the last column or row
        // return white.
        Color col = new Color(img.pixels[cy * img.width + cx]);
        r += col.getRed() * weights[0][i] * weights[1][j];
        g += col.getGreen() * weights[0][i] * weights[1][j];
        b += col.getBlue() * weights[0][i] * weights[1][j];
      }
    }
    // Channels are truncated, not rounded.
    return new Color( (int) r, (int) g, (int) b);
  }
}
