/*
 * Aligns scanned images one at a time. It loads a file's pixels and shrinks them, then takes a
 * center and axes from GeneImage and, if a symmetry line is known, tilts the axes to that line. It
 * then resamples the image around the center and writes it out. All steps for one image share
 * instance state (oriPixels, sclPixels, wid/hit, swid/shit, center, vectors), so getPixels,
 * downsample and resample must run in that order, and one instance cannot handle two images at
 * once. Folder methods list .png/.jpg files, optionally narrow them to a numbered range or a
 * boolean selection, and report progress to an ImageProcessorFrame when one is given.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class ImageAligner {
	/**
	 * Factor by which the scaled image is smaller on each axis. sclPixels is sized from it at
	 * construction, so it must be set before then, and it must be at least 1 because it divides
	 * the image size.
	 */
	int downscale = 1;
	/**
	 * Together with MAX_HIT this fixes the capacity of oriPixels, so an input image may have at
	 * most 6000*4000 pixels.
	 */
	int MAX_WID = 6000;
	int MAX_HIT = 4000;
	int threshold = 220;

	// original pixels
	int[] oriPixels = new int[MAX_WID * MAX_HIT];
	// scaled pixels
	int[] sclPixels = new int[MAX_WID * MAX_HIT / (downscale * downscale)];

	/**
	 * Set by getPixels once the image has fully loaded.
	 */
	int wid, hit; // original image size
	/**
	 * Always wid/downscale and hit/downscale, rounded down; set by downsample and set again by
	 * resample.
	 */
	int swid, shit; // scaled image size

	/**
	 * Point in scaled-image coordinates that becomes the middle of the output image.
	 */
	float[] center = new float[2];
	/**
	 * Two axis vectors stored as rows; resample takes its rotation from whichever row is closer to
	 * horizontal.
	 */
	float[][] vectors = new float[2][2];
	float[] values = new float[2];

	/**
	 * When true, a symmetry line is searched for even if the parameter file has none.
	 */
	boolean useSymLine = false;

	public ImageAligner() {
	}

	/**
	 * Uses default parameters whenever no .par file exists.
	 */
	public void alignImage(String inPath, String outPath) {
		alignImage(inPath, outPath, false);
	}

	public void alignImage(String inPath, String outPath, boolean
			requireParameter) {

		getPixels(inPath);
		downsample();

		SegmentationParameter sp = null;
		// The .par file sits beside the image with the same base name, so dir/a.jpg gives
		// dir/a.par; the path must contain a dot.
		String parPath = inPath.substring(0,inPath.lastIndexOf("."))+".par";

		if ((new File(parPath)).exists()) {
			sp = new SegmentationParameter(parPath);
		} else {
			// With requireParameter set, an image without a .par file is skipped and no output is
			// written.
			if (requireParameter) {
				return;
			}
			sp = new SegmentationParameter();
		}

		// GeneImage works on the downsampled buffer, so its center and vectors are in scaled
		// coordinates; downsample must already have set swid and shit.
		GeneImage geneImage = new GeneImage(sclPixels, swid, shit, sp);

		int i,j;
		// grab parameters from the image
		for (i=0; i<2; i++) {
			center[i] = geneImage.center[i];
			values[i] = geneImage.values[i];
			for (j=0; j<2; j++) {
				vectors[i][j] = geneImage.vectors[i][j];
			}
		}

		// first produce a non-rotated image
		vectors[0][0] = 1;
		vectors[0][1] = 0;
		vectors[1][0] = 0;
		vectors[1][1] = 1;

		// Without a symmetry line the identity axes above stay, so resample only shifts center to
		// the middle. A line from the parameter file wins over a searched one. It runs from
		// (powers[0], 0) to (powers[1], height).
		if (useSymLine || (sp.symline != null)) {
			int[] powers = null;
			if (sp.symline == null) {
				powers = SymmetryFinder.getLineOfSymmetryLarge(geneImage);
			} else {
				powers = sp.symline;
			}

			// Direction along the line; vectors[1] is made perpendicular by mapping (x, y) to (y,
			// -x).
			vectors[0][0] = powers[1]-powers[0];
			vectors[0][1] = geneImage.height;
			MathVector2.normalize(vectors[0]);
			vectors[1][0] = vectors[0][1];
			vectors[1][1] = -vectors[0][0];
			// Projects center onto the line when vectors[0] has unit length: d is the distance
			// along the line from (powers[0], 0). Example: powers (100, 100) gives direction (0,
			// 1); center (130, 50) gives toMid (30, 50), d 50 and new center (100, 50).
			float[] toMid = {center[0]-powers[0], center[1]};
			float d = MathVector2.dot(toMid,vectors[0]);
			float[] newCenter = {vectors[0][0],vectors[0][1]};
			MathVector2.scale(newCenter,d);
			center[0] = powers[0]+newCenter[0];
			center[1] = newCenter[1];
		}

		// now try rotation
		resample(geneImage.selected);

		// resample has overwritten sclPixels with the aligned picture, and that buffer is what
		// gets written.
		ImageTransformer imageTransformer = new ImageTransformer(sclPixels,swid,shit);
		imageTransformer.WriteFile(outPath);
	}

	/**
	 * Loads the image into oriPixels and sets wid and hit. MediaTracker blocks until loading ends,
	 * because the size is not known before that. An interruption is only printed and processing
	 * goes on.
	 */
	private void getPixels(String inPath) {
		Frame f = new Frame();
		Image img = f.getToolkit().createImage(inPath);

		MediaTracker mt = new MediaTracker(f);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException ie) {
			System.out.println("Interrupted.");
		}
		System.out.println("Image created.");
		System.out.flush();

		wid = img.getWidth(null);
		hit = img.getHeight(null);
		// With scan size wid the rows are packed, so pixel (x, y) is the ARGB int at
		// oriPixels[y*wid + x].
		PixelGrabber pg = new PixelGrabber(img, 0, 0, wid, hit, oriPixels, 0,
				wid);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		System.out.println("Pixels grabbed." + wid + " " + hit);
		System.out.flush();
	}

	/**
	 * Standalone variant that leaves instance state untouched. It writes width to size[0] and
	 * height to size[1], so size needs length 2, and returns a new buffer holding exactly that
	 * many pixels.
	 */
	static public int[] getPixels(String inPath, int[] size) {
		Frame f = new Frame();
		Image img = f.getToolkit().createImage(inPath);

		MediaTracker mt = new MediaTracker(f);
		mt.addImage(img, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException ie) {
			System.out.println("Interrupted.");
		}

		size[0] = img.getWidth(null);
		size[1] = img.getHeight(null);

		int[] pixels = new int[size[0] * size[1]];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, size[0], size[1], pixels,
				0, size[0]);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return pixels;
	}

	/**
	 * Whitens every scaled pixel whose mask entry is false; the mask is indexed [x][y] and must
	 * cover swid by shit.
	 */
	private void resampleNoRotation(boolean[][] mask) {
		int i, j;
		for (i = 0; i < shit; i++)
			for (j = 0; j < swid; j++) {
				if (!mask[j][i])
					sclPixels[i * swid + j] = Color.white.getRGB();
			}
	}

	/**
	 * Builds the output in sclPixels by inverse mapping. Each output pixel's offset from the
	 * output middle is rotated and shifted by center into scaled coordinates. It is then
	 * multiplied by downscale into original coordinates and sampled bilinearly from oriPixels.
	 */
	private void resample(boolean[][] mask) {
		// scaled image dimensions
		this.swid = this.wid / this.downscale;
		this.shit = this.hit / this.downscale;
		int i, j;
		float[][] newVectors = { { 1, 0 }, { 0, 1 } };
		float[][] vectors = this.vectors;
		// find the column vector closer to horizontal axis
		int which = 0;
		// Absolute x components of the two axes, i.e. their dot products with (1, 0). The larger
		// one marks the axis nearer horizontal and, for unit vectors, is the cosine of its tilt.
		float dotX = Math.abs(newVectors[0][0] * vectors[0][0]
				+ newVectors[0][1] * vectors[0][1]);
		float dotY = Math.abs(newVectors[0][0] * vectors[1][0]
				+ newVectors[0][1] * vectors[1][1]);
		float angle = 0;
		float dot = 0;

		if (dotX > dotY) {
			which = 0;
			dot = dotX;
		} else {
			which = 1;
			dot = dotY;
		}

		// angle holds the sine, sqrt(1 - cos^2); the clamp stops a rounded dot above 1 from giving
		// NaN. Example: dot 0.8 gives angle 0.6.
		if (dot * dot >= 1)
			angle = 0;
		else
			angle = (float) Math.sqrt(1 - dot * dot);

		// A rotation by angle CCW.
		if (vectors[which][0] * vectors[which][1] < 0) {
			// Axis components of opposite sign flip the sine, so the rotation turns the other way.
			System.out.println("which: " + which);
			System.out.println("Clockwise!");
			angle = -angle;
		}

		int ox, oy;

		// sample every pixel
		for (i = 0; i < shit; i++)
			for (j = 0; j < swid; j++) {
				// compute where it comes from
				float xc, yc;
				// Output middle; swid 400 and shit 300 give (200, 150).
				xc = ((float) swid) / 2;
				yc = ((float) shit) / 2;
				float x, y;
				x = j - xc;
				y = i - yc;
				float xn, yn;
				// Rotation [[cos, -sin], [sin, cos]] applied to the offset, then shifted by
				// center. With identity axes, output 400x300 and center (250, 180), output pixel
				// (0, 0) maps to (50, 30).
				xn = x * dot - y * angle;
				yn = x * angle + y * dot;
				float xo, yo;
				xo = xn + this.center[0];
				yo = yn + this.center[1];

				ox = (int) xo;
				oy = (int) yo;

				// look around the initial point to find out
				// whether the original image includes it
				boolean include = false;
				int k, l;
				// The pixel is kept if the source point or any of its 8 neighbours lies inside the
				// scaled image; points farther out become white.
				for (k = -1; k < 2; k++)
					for (l = -1; l < 2; l++) {
						if (((ox + k >= 0) && (oy + l >= 0)
								&& (ox + k < swid) && (oy + l < shit))) {
							include = true;
							break;
						}
					}

				if (include) {
					// inverse sampling
					xo = xo * this.downscale;
					yo = yo * this.downscale;

					// now get weights and where the 4 involved points are
					int[][] posIdx = { { (int) Math.floor(xo),
							(int) Math.floor(xo) + 1 },
							{ (int) Math.floor(yo), (int) Math.floor(yo) + 1 } };
					// Bilinear weights: xo 10.25 gives columns 10 and 11 weights 0.75 and 0.25.
					// The four products sum to 1, so the colour stays a weighted mean.
					float[][] multiplier = {
							{ posIdx[0][1] - xo, xo - posIdx[0][0] },
							{ posIdx[1][1] - yo, yo - posIdx[1][0] } };

					float red = 0;
					float green = 0;
					float blue = 0;

					// sum the weighted pixel values
					for (k = 0; k < 2; k++)
						for (l = 0; l < 2; l++) {
							Color col;
							// Neighbours outside the original image count as white, so edges blend
							// toward white.
							if ((posIdx[0][k] >= 0) && (posIdx[1][l] >= 0)
									&& (posIdx[0][k] < wid)
									&& (posIdx[1][l] < hit)) {
								col = new Color(oriPixels[posIdx[1][l] * wid
										+ posIdx[0][k]]);
							} else {
								col = Color.white;
							}
							red += col.getRed() * multiplier[0][k]
									* multiplier[1][l];
							green += col.getGreen() * multiplier[0][k]
									* multiplier[1][l];
							blue += col.getBlue() * multiplier[0][k]
									* multiplier[1][l];
						}

					// average
					sclPixels[i * swid + j] = new Color((int) red, (int) green,
							(int) blue).getRGB();
				} else {
					sclPixels[i * swid + j] = Color.white.getRGB();
				}
			}
	}

	/**
	 * Nearest-neighbour shrink: scaled pixel (j, i) takes original pixel (j*downscale,
	 * i*downscale), the top-left of its block. With downscale 2 and wid 1000, (5, 3) reads
	 * oriPixels[6010]. Needs wid and hit from getPixels.
	 */
	private void downsample() {
		// scaled image dimensions
		this.swid = this.wid / this.downscale;
		this.shit = this.hit / this.downscale;
		// sample every pixel
		int i, j;
		for (i = 0; i < shit; i++)
			for (j = 0; j < swid; j++) {
				// image scaled by downscale by nearest neighbor
				sclPixels[i * swid + j] = oriPixels[i * downscale * wid + j
						* this.downscale];
			}
	}

	/**
	 * Fills inNames and outNames with files first..last (1-based, last clipped to the file count)
	 * and returns last - first + 1; dir must be an existing directory. Names must end in
	 * _series_NNNl.ext, three digits then a letter. Example: scan_3_002b.jpg gives xpos 2, ypos 2
	 * (getNumericValue('b') 11, minus 10, plus 1), position 3 + 1*7 + 1*28 = 38, and outName
	 * 038_3_002b.jpg.
	 */
	public int getFilenames(String dir, String[] inNames, String[] outNames,
			int first, int last) {
		int xpos, ypos, position;
		int rowNumber = 4;
		int colNumber = 7;
		String[] filenames = new File(dir).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String lowerCaseName = name.toLowerCase();
				if ((lowerCaseName.endsWith(".png"))
						|| (lowerCaseName.endsWith(".jpg")))
					return true;
				else
					return false;
			}
		});
		Arrays.sort(filenames);

		if (last > filenames.length)
			last = filenames.length;

		int wholeTotal = last - first + 1;

		// correct the file names

		int i;
		int k = 0;
		for (i = first - 1; i < last; i++) {
			inNames[k] = filenames[i];
			int p1,p2;
			p1 = inNames[k].lastIndexOf("_");
			p2 = inNames[k].substring(0,p1).lastIndexOf("_");

			String positionName = inNames[k]
					.substring(p1 + 1,
							inNames[k].lastIndexOf("."));

			String seriesPos = inNames[k].substring(p2 + 1,p1);

			xpos = Integer.parseInt(positionName.substring(0, 3));

			ypos = Character.getNumericValue(positionName.charAt(3))
					- Character.getNumericValue('a') + 1;
			position = Integer.parseInt(seriesPos) + (ypos - 1) * colNumber
					+ (xpos - 1) * colNumber * rowNumber;
			// Adding 1000 and dropping the first digit pads to three digits, which holds for
			// positions 0 to 999.
			outNames[k] = Integer.toString(position+1000).substring(1)+"_"+seriesPos+"_"+positionName
					+ ".jpg";
			k++;
		}

		return wholeTotal;
	}

	/**
	 * Returns the .png and .jpg names in dir, matched case-insensitively, in name order.
	 */
	public String[] getFilenames(String dir) {
		String[] filenames = new File(dir).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String lowerCaseName = name.toLowerCase();
				if ((lowerCaseName.endsWith(".png"))
						|| (lowerCaseName.endsWith(".jpg")))
					return true;
				else
					return false;
			}
		});
		Arrays.sort(filenames);

		return filenames;
	}

	/**
	 * Arguments are the input folder, the output folder, and the first and last file numbers;
	 * progress goes to the console only.
	 */
	public static void main(String[] args) {
		ImageAligner aligner = new ImageAligner();
		aligner.alignFolder(args[0], args[1], Integer.parseInt(args[2]),
				Integer.parseInt(args[3]), null);
		System.exit(0);
	}

	/**
	 * Processes every image in the range, even those without a .par file.
	 */
	public void alignFolder(String inputDir, String outputDir,
			int first, int last, ImageProcessorFrame ipFrame) {
		alignFolder(inputDir,outputDir,first,last,ipFrame,false);
	}

	/**
	 * Aligns every image in inputDir into outputDir under the same file name.
	 */
	public void alignFolder(String inputDir, String outputDir,
			ImageProcessorFrame ipFrame) {
		int total, i;
		String[] names;
		names = getFilenames(inputDir);
		total = names.length;

		if (ipFrame != null)
			ipFrame.setTotal(total);
		for (i = 0; i < total; i++) {
			if (ipFrame != null)
				ipFrame.updateImageCount();
			System.out.println("Converting " + names[i] + "...");
			alignImage(inputDir + "/" + names[i], outputDir + "/" + names[i]);
		}
	}

	/**
	 * Outputs are numbered 1001.jpg, 1002.jpg and so on by position in the range; the computed
	 * outFiles names are only printed.
	 */
	public void alignFolder(String inputDir, String outputDir,
			int first, int last, ImageProcessorFrame ipFrame, boolean requireParameter) {
		// Sized for the requested range; if last exceeds the file count, fewer entries are filled
		// and total shrinks to match.
		String[] inFiles = new String[last-first+1];
		String[] outFiles = new String[last-first+1];
		int total, i;
		total = getFilenames(inputDir, inFiles, outFiles, first, last);

		if (ipFrame != null)
			ipFrame.setTotal(total);
		for (i = 0; i < total; i++) {
			if (ipFrame != null)
				ipFrame.updateImageCount();
			System.out.println("Converting " + inFiles[i] + " to " + outFiles[i] + "...");
			alignImage(inputDir+"/"+inFiles[i],outputDir+"/"+Integer.toString(1001+i)+".jpg",requireParameter);
		}
	}

	/**
	 *  Aligns only selected slices based on a boolean array.
	 *@param  inputDir   The directory to be read from.
	 *@param  outputDir  The directory to write files to.
	 *@param  first      The first file.
	 *@param  last       The last file.
	 *@param  selected   The boolean array of selected files.
	 *@param  ipFrame    The calling frame.
	 */
	public void alignFolderSelected(String inputDir, String outputDir,
			int first, int last, boolean[] selected, ImageProcessorFrame ipFrame) {
		String[] inFiles = new String[last-first+1];
		String[] outFiles = new String[last-first+1];
		int total, i;
		total = getFilenames(inputDir, inFiles, outFiles, first, last);

		if (ipFrame != null)
			ipFrame.setTotal(total);

		for (i = 0; i < total; i++) {
			if (ipFrame != null)
				ipFrame.updateImageCount();
			// selected is indexed by position within the range, not by slice number; indices
			// beyond its length count as unselected.
			if ((i<selected.length)&&(selected[i])) {
				System.out.println("Converting " + inFiles[i] + " to " + outFiles[i] + "...");
				alignImage(inputDir+"/"+inFiles[i],outputDir+"/"+outFiles[i]);
			}
		}
	}

	/**
	 * selected follows the order of getFilenames(inputDir); outputs keep the input file names.
	 */
	public void alignFolderSelected(String inputDir, String outputDir, boolean[] selected,
			ImageProcessorFrame ipFrame) {
		String[] names;
		int total, i;
		names = getFilenames(inputDir);
		total = names.length;

		if (ipFrame != null)
			ipFrame.setTotal(total);

		for (i = 0; i < total; i++) {
			if (ipFrame != null)
				ipFrame.updateImageCount();
			if ((i<selected.length)&&(selected[i])) {
				System.out.println("Converting " + names[i] + "...");
				alignImage(inputDir+"/"+names[i],outputDir+"/"+names[i]);
			}
		}
	}

}
