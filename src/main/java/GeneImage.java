/*
 * Segments foreground from an ARGB pixel array and measures its shape. getMask flood-fills
 * background from the start seeds over pixels whose 3x3 neighbourhood has no foreground. It then
 * labels the remaining 4-connected regions and keeps only those larger than clustersize, which
 * fills selected and componentMask. getAxes and getAxesWeighted compute a centroid and a 2x2
 * covariance matrix, then closed-form eigenvectors and eigenvalues, and getAxes also computes a
 * bounding box along those axes. getMask must run before getAxes for the selection to be used,
 * because useSelectionMask is only set when getMask finishes.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;

public class GeneImage {
  String imageName = null;
  Image image = null;

  /**
   * Row-major ARGB, pixel (x,y) at x + y*width; getMask overwrites a 5-pixel border with white in
   * place.
   */
  int[] pixels = null;
  
  /**
   * A channel value below this counts as foreground; getHistogram may replace it.
   */
  int threshold = 253;
  /**
   * Seed points as {x,y} for the background fill; a seed on the outer edge is already frozen and
   * is skipped.
   */
  int[][] start = {{1,1}};
  /**
   * Components need strictly more pixels than this to survive getMask.
   */
  int clustersize = 1000;
  int pixtype = 0; // 0:R 1:G 2:B 3:gray (average), other: ALPHA
  float[] grad = null;
  /**
   * 256 bins of the low byte of each pixel, filled by getHistogram.
   */
  int[] hist = null;

  /**
   * Indexed [x][y]; true means the pixel belongs to a kept foreground component.
   */
  boolean[][] selected = null;
  boolean useSelectionMask = false;
  /**
   * Indexed [x][y]; after getMask a selected pixel holds its kept component's index 0..k-1.
   */
  int[][] componentMask = null;

  // Eigen system
  float[] center = new float[2] ;
  /**
   * Row k is the unit eigenvector for values[k]; row 0 pairs with the smaller eigenvalue.
   */
  float[][] vectors = new float[2][2];
  float[] values = new float[2];
  /**
   * Extents along the eigenvector axes, relative to center, grown by getBoundingBox from zero.
   */
  float xmin, xmax, ymin, ymax;
  int width, height;
  /**
   * When true, alpha values 250..253 mark foreground.
   */
  boolean hasAlpha;

  public GeneImage(int[] pixels, int width, int height, boolean hasAlpha, int threshold) {
    this.pixels = pixels;
    this.hasAlpha = hasAlpha;
    this.width = width;
    this.height = height;
    this.threshold = threshold;
    // getMask runs first so that getAxes uses selected instead of re-thresholding.
    getMask();
    getAxes(this.hasAlpha);
  }  
    
  // Create image instance given image filename and
  // a set of parameters for segmentation.
  public GeneImage(String imageName, SegmentationParameter sparam, boolean hideComponents) {
    this.imageName = imageName;
    // Sets width, height and pixels, which getMask needs.
    getPixels(imageName);
    // With hasAlpha false, isWhite tests the channel chosen by pixtype.
    hasAlpha = false;
    this.threshold = sparam.threshold;
    this.clustersize = sparam.clustersize;
    this.start = sparam.start;
    this.pixtype = sparam.pixtype;
    getMask();
    if(hideComponents) {
      // Needs componentMask from the getMask call just above.
      hideComponents(sparam);
    }
  }

  public GeneImage(int[] pixs, int w, int h, SegmentationParameter sparam) {
    this.pixels = pixs;
    hasAlpha = false;
    this.width = w;
    this.height = h;
    this.threshold = sparam.threshold;
    this.clustersize = sparam.clustersize;
    this.start = sparam.start;
    this.pixtype = sparam.pixtype;
    getMask();
    getAxes(false);
  }

  /**
   * getMask never runs here, so axes come from thresholding raw pixels with the default threshold;
   * the hasAlpha argument only steers getAxes and the field stays false.
   */
  public GeneImage(String imageName, boolean weighted, boolean hasAlpha) {
    this.imageName = imageName;
    getPixels(imageName);
    if(weighted) {
      getAxesWeighted();
    } else {
      getAxes(hasAlpha);
    }
  }
  
  public GeneImage(String imageName, boolean weighted) {
    this.imageName = imageName;
    getPixels(imageName);
    // Alpha detection comes first, and the histogram threshold is only derived without alpha,
    // before getMask reads it.
    testHasAlpha();
    if(!this.hasAlpha) getHistogram();
    getMask();
    if(this.hasAlpha) System.out.println("Image has alpha density channel.");
    if(weighted) {
      getAxesWeighted();
    } else {
      getAxes(this.hasAlpha);
    }
  }

  // refresh the mask after the parameters of segmentation are changed.
  public void refresh(SegmentationParameter sparam) {
    this.threshold = sparam.threshold;
    this.clustersize = sparam.clustersize;
    this.start = sparam.start;
    this.pixtype = sparam.pixtype;
    // Only the mask is rebuilt; center, vectors and values are left as they were.
    getMask();
  }

  public void regenerateAxes(boolean weighted, boolean hasAlpha) {
    if(weighted) {
      getAxesWeighted();
    } else {
      getAxes(hasAlpha);
    }
  }

  /**
   * Picks the highest t such that pixels with low byte at least t make up 70% of the image.
   * Example: for 100x100, samplecount is 7000; if bins 255..240 first reach 7000 at 240, threshold
   * is 240. The total always reaches samplecount, so the loop always breaks.
   */
  private void getHistogram() {
    float fr = 0.7f;
    int samplecount = (int)(fr*(width*height));
    hist = new int[256];

    int p, q;
    for(p = 0; p < height; p++) {
      for(q = 0; q < width; q++) {
	int rgb = pixels[p*width + q];
	int gray = rgb & 255;
	hist[gray]++;
      }	
    }

    int accumcount = 0;
    int t;
    for(t = 255; t >= 0; t--) {
      accumcount += hist[t];
      if(accumcount >= samplecount) {
	this.threshold = t;
	break;
      }
    }
    System.out.println("Threshold: " + this.threshold);

  }

  /**
   * Returns true only when no pixel in the 3x3 block around (x,y) counts as foreground. Callers
   * only pass non-edge pixels, so x±1 and y±1 stay in range.
   */
  private boolean isWhite(int x, int y) {
    int count = 0;
    
    if(hasAlpha) {
      int p, q;
      for(p = x-1; p <= x+1; p++) {
	for(q = y-1; q <= y+1; q++) {
	  int rgb = pixels[q*width+p];
	  int alpha = (rgb >> 24) & 255;
	  if(alpha >= 250 && alpha <= 253) {
	    count++;
	  }
	}
      }
    } else {
      int p, q;
      for(p = x-1; p <= x+1; p++) {
	for(q = y-1; q <= y+1; q++) {
	  int rgb = pixels[q*width+p];
	  int c = 0;
	  
	  // pixtype selects which byte is compared with threshold.
	  switch(pixtype) {
	  case 0: // RED
	    c = (rgb >> 16) & 255;
	    break;
	  case 1: // GREEN
	    c = (rgb >> 8) & 255;
	    break;
	  case 2: // BLUE
	    c = rgb & 255;
	    break;
	  case 3: // GRAY
	    int b = rgb & 255;
	    int g = (rgb >> 8) & 255;
	    int r = (rgb >> 16) & 255;
	    c = (r+g+b)/3;
	    break;
	  default:
	    c = (rgb >> 24) & 255;
	    break;
	  }
	  
	  if(c < threshold) {
	    count++;
	  }
	}
      }
    }
    return (count < 1);
  } 

  /**
   * Phase one marks background reached from the seeds as unselected; everything unreached stays
   * selected. Phase two labels 4-connected selected regions, keeps those above clustersize and
   * renumbers them.
   */
  private void getMask() {
    int[][] neighbor = {{-1,0},{1,0},{0,-1},{0,1}};
    // The queue is a ring of 16384 entries; indices wrap with & maxmask, e.g. 16383+1 becomes 0.
    int maxsize = 16384;
    int maxmask = 16383;
    int i, j;
    int p, q;
    
    int blackColor = Color.black.getRGB();
    int whiteColor = Color.white.getRGB();

    // Set up working arrays.
    System.out.println("Get mask: Initialization...");
    // selected is reused across refresh calls, so it is reset to all true.
    if(selected == null) selected = new boolean[width][height];
    for(p = 0; p < width; p++)
      for(q = 0; q < height; q++)
	selected[p][q] = true;

    int[][] lifo = new int[maxsize][2];
    // The first free entry.
    int lifotop = 0;
    // The next entry to process.
    int lifobottom = 0;

    boolean[][] frozen = new boolean[width][height];
    boolean[][] frozen1 = new boolean[width][height];
    for(p = 0; p < width; p++)
      for(q = 0; q < height; q++) {
	frozen[p][q] = false;
	frozen1[p][q] = false;
      }
    
    int bottom, top, left, right;
    // Only the outermost row and column are frozen and unselected; that frame stops both fills
    // from indexing outside the arrays.
    bottom = top = left = right = 5;
    // Set all boundary pixels to be white.
    for(p = 0; p < width; p++) {
      // Process top and bottom boundary
      for(q = 0; q < top; q++) {
	if(q == 0) {
	  frozen[p][q] = true;
	  selected[p][q] = false;
	}
	pixels[p+q*width] = whiteColor;
      }

      for(q = height-bottom; q < height; q++) {
	if(q == height-1) {
	  frozen[p][q] = true;
	  selected[p][q] = false;
	}
	pixels[p+q*width] = whiteColor;
      }

    }

    for(q = 0; q < height; q++) {
      // Process left and right boundary
      for(p = 0; p < left; p++) {
	if(p == 0) {
	  frozen[p][q] = true;
	  selected[p][q] = false;
	}
	pixels[p+q*width] = whiteColor;
      }

      for(p = width-right; p < width; p++) {
	if(p == width-1) {
	  frozen[p][q] = true;
	  selected[p][q] = false;
	}
	pixels[p+q*width] = whiteColor;
      }

    }

    // Starts from selected points.
    for(i = 0; i < start.length; i++) {
	if(!(frozen[start[i][0]][start[i][1]])) {
	  System.out.println("Get mask: start from " + start[i][0] + " " + start[i][1]);
	  // The queue is reset per seed and read from lifobottom, so the fill runs breadth-first.
	  lifotop = lifobottom = 0;
	  lifo[lifobottom][0] = start[i][0];
	  lifo[lifobottom][1] = start[i][1];
	  lifotop++;
	  frozen[lifo[lifobottom][0]][lifo[lifobottom][1]] = true;
	  selected[lifo[lifobottom][0]][lifo[lifobottom][1]] = false;
	  
	  while(lifobottom != lifotop) {
	    int x = lifo[lifobottom][0];
	    int y = lifo[lifobottom][1];
	    
	    for(j = 0; j < neighbor.length; j++) {
	      int a = x+neighbor[j][0];
	      int b = y+neighbor[j][1];
	      
	      if(!frozen[a][b]) {
		if(isWhite(a,b)) {
		  // After a wrap, top meeting bottom means the ring is full; getMask then returns before
		  // labelling and before useSelectionMask is set.
		  if(lifobottom == lifotop) {
		    System.err.println("Insufficient queue size.");
		    return;
		  }
		  lifo[lifotop][0] = a;
		  lifo[lifotop][1] = b;
		  selected[a][b] = false;
		  lifotop++;
		  lifotop &= maxmask;
		}
		// Frozen whether white or not, so each neighbour is tested once and non-white boundary
		// pixels stay selected.
		frozen[a][b] = true;
	      }
	    }
	    
	    lifobottom++;
	    lifobottom &= maxmask;
	  }
	}
      }
    
    System.out.println("Get mask: done.");

    // removing noise
    System.out.print("De-noising ... ");
    // componentMask is cleared or allocated, since it is reused between calls.
    if(componentMask != null) {
      for(i = 0; i < componentMask.length; i++) {
	for(j = 0; j < componentMask[i].length; j++) {
	  componentMask[i][j] = 0;
	}
      }
    } else {
      componentMask = new int[width][height];
    }

    int lastmark = 0;
    // Maps each kept index k to its raw label, so at most SegmentationParameter.numComponents
    // components can be kept.
    int[] trans = new int[SegmentationParameter.numComponents];
    int true_count = 0;
    // Scanning row by row numbers components in the order their first pixel is met.
    for(p = 0; p < height; p++) {
      for(q = 0; q < width; q++) {
	if(selected[q][p] && !frozen1[q][p]) {
	  lastmark++;
	  int count = 1;
	  // Traverse connected component from this point
	  lifotop = lifobottom = 0;
	  lifo[lifobottom][0] = q;
	  lifo[lifobottom][1] = p;
	  lifotop++;
	  frozen1[lifo[lifobottom][0]][lifo[lifobottom][1]] = true;
	  componentMask[q][p] = lastmark;
	  
	  while(lifobottom != lifotop) {
	    int x = lifo[lifobottom][0];
	    int y = lifo[lifobottom][1];
	    
	    for(j = 0; j < neighbor.length; j++) {
	      int a = x+neighbor[j][0];
	      int b = y+neighbor[j][1];
	      
	      if(!frozen1[a][b]) {
		// Selected pixels never lie on the outer edge, so a±1 and b±1 stay in range.
		if(selected[a][b]) {
		  if(lifobottom == lifotop) {
		    System.err.println("Insufficient queue size.");
		    return;
		  }
		  lifo[lifotop][0] = a;
		  lifo[lifotop][1] = b;
		  frozen1[a][b] = true;
		  componentMask[a][b] = lastmark;
		  count++;
		  lifotop++;
		  lifotop &= maxmask;
		}
		frozen[a][b] = true;
	      }
	    }
	    
	    lifobottom++;
	    lifobottom &= maxmask;
	  }

	  
	  // count includes the seed; with clustersize 1000 a component needs 1001 pixels. Components
	  // past the first numComponents kept ones are dropped.
	  if(count > clustersize && true_count < trans.length) {
	    true_count ++;
	    trans[true_count-1] = lastmark;
	  }
	}
      }
    }

    // Example: raw labels 1, 2, 3 with sizes 50, 2000, 1500 give trans {2,3}, so label 2 becomes 0
    // and label 3 becomes 1, and label-1 pixels are unselected.
    for(p = 0; p < width; p++) {
      for(q = 0; q < height; q++) {
	if(selected[p][q]) {
	  boolean remain = true;
	  int k;
	  for(k = 0; k < true_count; k++) {
	    if(componentMask[p][q] == trans[k]) {
	      componentMask[p][q] =
		  k;
	      remain = false;
	      break;
	    }
	  }
	  if(remain) {
	    selected[p][q] = false;
	  }
	}
      }
    }
    System.out.println("Done.");

    // Reached only when both phases complete.
    useSelectionMask = true;
  }

  /**
   * sparam.componentMask is indexed by kept component index; a 0 entry unselects that component's
   * pixels.
   */
  public void hideComponents(SegmentationParameter sparam) {
    int p, q;
    
    for(p = 0; p < height; p++) {
      for(q = 0; q < width; q++) {
	if(selected[q][p]) {
	  if(sparam.componentMask[componentMask[q][p]] == 0) {
	    selected[q][p] = false;
	  }
	}
      }
    }
  }

  public Image getImage() {
    return image;
  }

  public int[] getPixels() {
    return pixels;
  }

  public int[][] getComponentMask() {
    return componentMask;
  }

  public boolean[][] getSelected() {
    return selected;
  }

  /**
   * The Frame only supplies a Toolkit and the component for MediaTracker; waitForID blocks until
   * loading ends, then PixelGrabber fills pixels row-major with scansize width.
   */
  private void getPixels(String filename) {
    Frame frame = new Frame();

    image = frame.getToolkit().createImage(filename);
    MediaTracker mt = new MediaTracker(frame);
    mt.addImage(image,0);
    
    try {
      mt.waitForID(0);
    } catch(InterruptedException e) {
	System.out.println("Interrupted.");
    }

    width = image.getWidth(null);
    height = image.getHeight(null);
    pixels = new int[width*height];
    PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
    try {
      pg.grabPixels();
    } catch(InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops at the first pixel whose alpha is 250..253.
   */
  private void testHasAlpha() {
    int p, q;

    for(q = 0; q < height; q++) {
      for(p = 0; p < width; p++) {
	int rgb = pixels[p+width*q];
	int alpha = (rgb >> 24) & 255;
	
	if(alpha > 249 && alpha < 254) {
	  System.out.println(alpha);
	  this.hasAlpha = true;
	  return;
	}
      }
    }
    this.hasAlpha = false;
  }
  
  // This function computes the weighted centroid,
  // the covariance matrix of the image.
  private void getAxesWeighted() {
    System.out.println("\nWeighted centroid.");
    
    float wt = 0.0f;
    int p, q;
    center[0] = center[1] = 0;
    for(q = 0; q < height; q++) {
      for(p = 0; p < width; p++) {
	int rgb = pixels[p+width*q];
	int gray = rgb & 255;
	float w = 1.0f - gray/255.0f;
	center[0] += w*p;
	center[1] += w*q;
	wt += w;
      }
    }
    if(wt > 0) {
      center[0] /= wt;
      center[1] /= wt;
    }
    System.out.println("Center: " + center[0] + ", " + center[1]);
    
    float vm[][] = new float[2][2];
    float nr = 0.0f;
    
    for(q = 0; q < height; q++) {
      for(p = 0; p < width; p++) {
	int rgb = pixels[p+width*q];
	int gray = rgb & 255;
	float w = 1.0f - gray/255.0f;
	float m = w*(p-center[0]);
	float n = w*(q-center[1]);
	vm[0][0] += m*m;
	vm[0][1] += m*n;
	vm[1][0] += m*n;
	vm[1][1] += n*n;
	nr += w*w;
      }
    }
    if(nr > 0) {
      for(p = 0; p < 2; p++) {
	for(q = 0; q < 2; q++) {
	  vm[p][q] /= nr;
	}
      }
    }
    System.out.println(vm[0][0] + ", " + vm[0][1]);
    System.out.println(vm[1][0] + ", " + vm[1][1]);
    
    getEigenvectors(vm, vectors);
    System.out.println("Eigenvector: (" + vectors[0][0] + ", " + vectors[0][1] + "), ("  + vectors[1][0] + ", " + vectors[1][1] + ")");
    getEigenvalues(vm, values);
    System.out.println("Eigenvalues: " + values[0] + ", "  + values[1]);  
  }

  // This function computes the non-weighted centroid, the
  // covariance matrix, the direction of the eigenvectors and the bounding box.
  private void getAxes(boolean hasAlpha) {
    System.out.println("\nNon-Weighted centroid.");
    
    int c = 0;
    int p, q;
    boolean test;
    center[0] = center[1] = 0;
    
    for(q = 0; q < height; q++) {
      for(p = 0; p < width; p++) {
	test = false;
	if(useSelectionMask) {
	  test = selected[p][q];
	} else {
	  if(hasAlpha) {
	    int rgb = pixels[p+width*q];
	    int alpha = (rgb >> 24) & 255;
	    if(alpha > 249 && alpha <254) test = true;
	  } else {
	    int rgb = pixels[p+width*q];
	    int gray = rgb & 255;
	    if(gray < threshold) test = true;
	  }
	}
	
	if(test) {
	  c++;
	  center[0] += p;
	  center[1] += q;
	}
      }
    }

    // With no foreground, center is the integer-divided image middle, axes are the identity,
    // eigenvalues are 1, and the bounding box is skipped.
    if(c > 0) {
      center[0] /= c;
      center[1] /= c;
      System.out.println("Center: " + center[0] + ", " + center[1]);
    } else {
      center[0] = width/2;
      center[1] = height/2;
      values[1] = values[0] = 1.0f;
      vectors[0][0] = 1.0f;
      vectors[0][1] = 0.0f;
      vectors[1][0] = 0.0f;
      vectors[1][1] = 1.0f;
      System.out.println("Center: " + center[0] + ", " + center[1]);
      System.out.println("Eigenvector: (" + vectors[0][0] + ", " + vectors[0][1] + "), ("  + vectors[1][0] + ", " + vectors[1][1] + ")");
      return;
    }

    float vm[][] = new float[2][2];
    
    for(q = 0; q < height; q++) {
      for(p = 0; p < width; p++) {
	test = false;
	if(useSelectionMask) {
	  test = selected[p][q];
	} else {
	  if(hasAlpha) {
	    int rgb = pixels[p+width*q];
	    int alpha = (rgb >> 24) & 255;
	    if(alpha > 249 && alpha <254) test = true;
	  } else {
	    int rgb = pixels[p+width*q];
	    int gray = rgb & 255;
	    if(gray < threshold) test = true;
	  }
	}
	
	if(test) {
	  float m = p-center[0];
	  float n = q-center[1];
	  vm[0][0] += m*m;
	  vm[0][1] += m*n;
	  vm[1][0] += m*n;
	  vm[1][1] += n*n;
	}
      }
    }
    if(c > 0) {
      for(p = 0; p < 2; p++) {
	for(q = 0; q < 2; q++) {
	  vm[p][q] /= c;
	}
      }
    }
    System.out.println(vm[0][0] + ", " + vm[0][1]);
    System.out.println(vm[1][0] + ", " + vm[1][1]);
    
    getEigenvectors(vm, vectors);
    System.out.println("Eigenvector: (" + vectors[0][0] + ", " + vectors[0][1] + "), ("  + vectors[1][0] + ", " + vectors[1][1] + ")");
    getEigenvalues(vm, values);
    System.out.println("Eigenvalues: " + values[0] + ", "  + values[1]);    
    getBoundingBox(hasAlpha);
    System.out.println("BoundingBox: (" + xmin + ", " + xmax + "), (" + ymin + ", " + ymax + ")");

  }
  
  /**
   * Projects each foreground pixel's offset from center onto vectors[0] for x and vectors[1] for
   * y.
   */
  private void getBoundingBox(boolean hasAlpha){

    int p, q;
    boolean test;
    xmin = xmax = ymin = ymax = 0;
    
    for(q = 0; q < height; q++) {
      for(p = 0; p < width; p++) {
	test = false;
	if(useSelectionMask) {
	  test = selected[p][q];
	} else {
	  if(hasAlpha) {
	    int rgb = pixels[p+width*q];
	    int alpha = (rgb >> 24) & 255;
	    if(alpha > 249 && alpha <254) test = true;
	  } else {
	    int rgb = pixels[p+width*q];
	    int gray = rgb & 255;
	    if(gray < threshold) test = true;
	  }
	}

	if(test) {
	  float m = p-center[0];
	  float n = q-center[1];
	  float x = m*vectors[0][0] + n*vectors[0][1];
	  float y = m*vectors[1][0] + n*vectors[1][1];

	  if(x > xmax) xmax = x;
	  else if(x < xmin) xmin = x;

	  if(y > ymax) ymax = y;
	  else if(y < ymin) ymin = y;

	}
      }
    }
  }

  /**
   * Uses the closed form for a symmetric 2x2 matrix: x = (a∓v)/b with y = 1, then normalises.
   * Example: [[3,1],[1,1]] gives a=2, b=2, v≈2.828, so row 0 is about (-0.383, 0.924) and row 1
   * about (0.924, 0.383). Row 1 is flipped so that its x is non-negative. A zero off-diagonal term
   * gives the unit axes.
   */
  private void getEigenvectors(float[][] m, float[][] e) {
    float a = m[0][0] - m[1][1];
    float b = 2*m[0][1];
    if(b == 0) {
      // Already diagonal: the axis with the smaller variance comes first, as the closed form gives
      // in the limit, and the identity when both are equal.
      e[0][0] = e[1][1] = (a > 0) ? 0.0f : 1.0f;
      e[0][1] = e[1][0] = (a > 0) ? 1.0f : 0.0f;
      return;
    }
    float v = (float)Math.sqrt(a*a + b*b);
    e[0][0] = (a-v)/b;
    e[0][1] = 1.0f;
    e[1][0] = (a+v)/b;
    e[1][1] = 1.0f;
    if(e[1][0] < 0) {
      e[1][0] *= -1.0f;
      e[1][1] *= -1.0f;
    }

    a = (float)Math.sqrt(e[0][0]*e[0][0]+1);
    b = (float)Math.sqrt(e[1][0]*e[1][0]+1);
    e[0][0] /= a;
    e[0][1] /= a;
    e[1][0] /= b;
    e[1][1] /= b;
  }

  /**
   * Roots of the characteristic polynomial, smaller first; [[3,1],[1,1]] gives about 0.586 and
   * 3.414.
   */
  private void getEigenvalues(float[][] m, float[] v) {
    float a = m[0][0]-m[1][1];
    float b = m[0][0]+m[1][1];
    float c = 2*m[0][1];
    float d = (float)Math.sqrt(a*a + c*c);
    v[0] = (b-d)/2;
    v[1] = (b+d)/2;
  }

}
