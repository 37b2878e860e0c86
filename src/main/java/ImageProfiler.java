/*
 * Turns a folder of .jpg slice images into 3D outline line segments and writes them as a text list
 * or a binary file. Each entry point lists the images and places every image plane in space, from
 * translation.par, rotation.par or a fixed sagittal spacing. It then calls getProfile or
 * getMassProfile, and both rely on getProfilePixel to trace the mask boundary cell by cell with
 * getSelected. The resulting float[image][line][endpoint][xyz] array is written as an element list
 * followed by a point list, with point ids counting up from 1 in the same order.
 */
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

public class ImageProfiler {
	/**
	 * Arguments are directory, output file name and ndiv; a fourth argument "s" picks sagittal and
	 * "m" picks rotation-based coronal, and anything else, including no fourth argument, runs the
	 * translation-based coronal path.
	 */
	public static void main(String args[]) {
		if (args.length == 4 && args[3].equalsIgnoreCase("s"))
			getSaggitalProfiles(args[0], args[1], Integer.parseInt(args[2]));
		else {
			if (args.length == 4 && args[3].equalsIgnoreCase("m"))
				getMassCoronalProfiles(args[0], args[1], Integer.parseInt(args[2]));
			else
				getCoronalProfiles(args[0], args[1], Integer.parseInt(args[2]));
		}

		System.exit(0);
	}

	static void getCoronalProfiles(String dir, String fname, int ndiv) {
		// Keeps files ending in .jpg in any letter case, in name order; if
		// dir is not a directory, list returns null and the next line throws.
		String namelist[] = (new File(dir)).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.toLowerCase().endsWith(".jpg"))
					return true;
				else
					return false;
			}
		});
		Arrays.sort(namelist);

		// Identity mapping, so image i reads row i of the parameter file's coordinates.
		int index[] = new int[namelist.length];
		for (int i = 0; i < index.length; ++i)
			index[i] = i;

		getCoronalProfiles(dir, namelist, index, fname, ndiv, false, 1);
	}

	static void getMassCoronalProfiles(String dir, String fname, int ndiv) {
		String namelist[] = (new File(dir)).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.toLowerCase().endsWith(".jpg"))
					return true;
				else
					return false;
			}
		});
		Arrays.sort(namelist);

		int index[] = new int[namelist.length];
		for (int i = 0; i < index.length; ++i)
			index[i] = i;

		getMassCoronalProfiles(dir, namelist, index, fname, ndiv, false, 1);
	}

	/**
	 * index maps each image position to a row of translation.par, stride keeps only every
	 * stride-th image in the output, and binary selects the DataOutputStream format over the text
	 * format.
	 */
	static void getCoronalProfiles(String dir, String namelist[],
			int index[], String fname, int ndiv, boolean binary, int stride) {
		String pfname = dir + "/translation.par";
		if (!(new File(pfname)).exists()) {
			System.out.println("Translation parameter required.");
			return;
		}

		TranslationParameter par = new TranslationParameter(pfname);

		int idim[] = { 0, 0 };

		float ibound[][] = new float[4][3];
		float planevec[][][][] = new float[namelist.length][][][];
		int ntot = 0, nttot = 0;
		for (int i = 0; i < namelist.length; i++) {
			String iname = dir + "/" + namelist[i];

			ImageTransformer.getImageDimension(iname, idim);
			int iwidth = idim[0], iheight = idim[1];

			float xcoord[] = { -iwidth * TranslationParameter.pixelSize / 2f, iwidth * TranslationParameter.pixelSize / 2f };

			// Corner j takes x from xcoord[j / 2] and adds one image height to y when j is odd, so
			// corners 0 to 3 are (left, top), (left, bottom), (right, top), (right, bottom), all
			// at the row's z.
			for (int j = 0; j < 4; j++) {
				ibound[j][0] = xcoord[j / 2];
				ibound[j][1] = par.Ycoords[index[i]] + (j % 2)
						* iheight * TranslationParameter.pixelSize;
				ibound[j][2] = par.Zcoords[index[i]];
			}
			System.out.println("Processing image " + dir + "/" + namelist[i]);
			planevec[i] = getProfile(iname, ibound, ndiv);

			// Counts only the images the write loops visit, so the binary header matches the
			// records that follow.
			if (i % stride == 0) {
				ntot += planevec[i].length;
				nttot += 2 * planevec[i].length;
			}
		}

		DecimalFormat df = new DecimalFormat("#####.######");

		try {
			if (!binary) {
				BufferedWriter bw = new BufferedWriter(new FileWriter(dir
						+ "/" + fname));
				bw.write("{{");

				// Each line takes two consecutive ids, which line up with the two points it gets
				// in the point list below.
				int ptid = 1;
				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++) {
						bw.write("{" + Integer.toString(ptid) + ",");
						ptid++;
						bw.write(Integer.toString(ptid) + ",");
						ptid++;

						// Each element is {firstPointId, secondPointId, i % 18, i % 18, i, i},
						// with i the image position.
						bw.write(Integer.toString(i % 18) + ","
								+ Integer.toString(i % 18) + "," + i
								+ "," + i + "}");
						
						// A comma is left out only after the final line of the final image.
						if (((i < planevec.length - 1) || (j < planevec[i].length - 1)))
							bw.write(",");
					}

				bw.write("},{");

				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++)
						for (int k = 0; k < 2; k++) {
							bw.write("{"
									+ df.format(planevec[i][j][k][0])
									+ ","
									+ df.format(planevec[i][j][k][1])
									+ ","
									+ df.format(planevec[i][j][k][2])
									+ "}");
							// k < 1 keeps the comma between a line's two endpoints, even after the
							// very last line.
							if (((i < planevec.length - 1) || (j < planevec[i].length - 1))
									|| (k < 1))
								bw.write(",");
						}
				bw.write("}}");

				bw.close();
				System.out.println("Writing finished.");
			} else {
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream(dir + "/" + fname));

				// write 2 integers:
				// ntot : number of line elements
				// nttot : number of path points
				dos.writeInt(ntot);
				// With stride 1 and 3 images of 10 lines each, the header holds 30 and 60,
				// followed by 30 records of 15 bytes and 30 × 6 floats, 1178 bytes in all,
				// big-endian as DataOutputStream writes.
				dos.writeInt(nttot);

				// write the elements : elemType, ptindex1, ptindex2,
				// then i % 18 twice as bytes and the slice index twice as shorts
				int ptid = 1;
				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++) {
						dos.writeByte(2);
						dos.writeInt(ptid);
						ptid++;
						dos.writeInt(ptid);
						ptid++;
						dos.writeByte(i % 18);
						dos.writeByte(i % 18);
						dos.writeShort(i);
						dos.writeShort(i);
					}

				// write the two end points of each line as float triplets
				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++)
						for (int k = 0; k < 2; k++)
							for (int m = 0; m < 3; m++)
								dos.writeFloat(planevec[i][j][k][m]);

				dos.close();
			}
		} catch (IOException e) {
			System.err.println("Not able to write to file " + dir + "/" + fname);
		}
	}

	/**
	 * Same output as getCoronalProfiles, but each plane comes from rotation.par axes and the mask
	 * centre, not from rectangle corners.
	 */
	static void getMassCoronalProfiles(String dir, String namelist[],
			int index[], String fname, int ndiv, boolean binary,
			int stride) {
		String pfname = dir + "/rotation.par";
		if (!(new File(pfname)).exists()) {
			System.out.println("Rotation parameter required.");
			return;
		}

		RotationParameter par = new RotationParameter(pfname);

		float planevec[][][][] = new float[namelist.length][][][];
		int ntot = 0, nttot = 0;

		float vec[][] = new float[3][3];
		
		for (int i = 0; i < namelist.length; i++) {
			String iname = dir + "/" + namelist[i];

			// Axes are fetched by position i in namelist; the index array is not consulted here.
			par.getAxes(i, vec);

			System.out.println("Processing image " + dir + "/" + namelist[i]);
			planevec[i] = getMassProfile(iname, vec, ndiv);

			if (i % stride == 0) {
				ntot += planevec[i].length;
				nttot += 2 * planevec[i].length;
			}
		}

		DecimalFormat df = new DecimalFormat("#####.######");

		try {
			if (!binary) {
				BufferedWriter bw = new BufferedWriter(new FileWriter(dir
						+ "/" + fname));
				bw.write("{{");

				int ptid = 1;
				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++) {
						bw.write("{" + Integer.toString(ptid) + ",");
						ptid++;
						bw.write(Integer.toString(ptid) + ",");
						ptid++;

						bw.write(Integer.toString(i % 18) + ","
								+ Integer.toString(i % 18) + "," + i
								+ "," + i + "}");
						
						if (((i < planevec.length - 1) || (j < planevec[i].length - 1)))
							bw.write(",");
					}

				bw.write("},{");

				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++)
						for (int k = 0; k < 2; k++) {
							bw.write("{"
									+ df.format(planevec[i][j][k][0])
									+ ","
									+ df.format(planevec[i][j][k][1])
									+ ","
									+ df.format(planevec[i][j][k][2])
									+ "}");
							if (((i < planevec.length - 1) || (j < planevec[i].length - 1))
									|| (k < 1))
								bw.write(",");
						}
				bw.write("}}");

				bw.close();
				System.out.println("Writing finished.");
			} else {
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream(dir + "/" + fname));

				// write 2 integers:
				// ntot : number of line elements
				// nttot : number of path points
				dos.writeInt(ntot);
				dos.writeInt(nttot);

				// write the elements : elemType, ptindex1, ptindex2,
				// then i % 18 twice as bytes and the slice index twice as shorts
				int ptid = 1;
				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++) {
						dos.writeByte(2);
						dos.writeInt(ptid);
						ptid++;
						dos.writeInt(ptid);
						ptid++;
						dos.writeByte(i % 18);
						dos.writeByte(i % 18);
						dos.writeShort(i);
						dos.writeShort(i);
					}

				// write the two end points of each line as float triplets
				for (int i = 0; i < planevec.length; i += stride)
					for (int j = 0; j < planevec[i].length; j++)
						for (int k = 0; k < 2; k++)
							for (int m = 0; m < 3; m++)
								dos.writeFloat(planevec[i][j][k][m]);

				dos.close();
			}
		} catch (IOException e) {
			System.err.println("Not able to write to file " + dir + "/" + fname);
		}
	}

	/**
	 * Places image i in the plane x = i × 0.12 over fixed y and z ranges, always writes text, and
	 * adds a copy mirrored across x = 0 for every image after the first.
	 */
	static void getSaggitalProfiles(String dir, String fname, int ndiv) {
		String namelist[] = (new File(dir)).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.toLowerCase().endsWith(".jpg"))
					return true;
				else
					return false;
			}
		});
		Arrays.sort(namelist);

		float yrange[] = { -0.8f, 6.6f }, ylen = yrange[1] - yrange[0];
		float zrange[] = { 6.0f, -8.9f }, zlen = zrange[1] - zrange[0];

		float ibound[][] = new float[4][3];
		float planevec[][][][] = new float[namelist.length][][][];
		for (int i = 0; i < namelist.length; i++) {
			for (int j = 0; j < 4; j++) {
				ibound[j][0] = i * 0.12f;
				ibound[j][1] = yrange[0] + (j % 2) * ylen;
				// With this corner order, getProfile maps pixel columns along z and pixel rows
				// along y.
				ibound[j][2] = zrange[0] + (j / 2) * zlen;
			}
			System.out.println("Processing image " + dir + "/" + namelist[i]);
			planevec[i] = getProfile(dir + "/" + namelist[i], ibound, ndiv);
		}

		DecimalFormat df = new DecimalFormat("#####.######");

		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(dir + "/"
					+ fname));
			bw.write("{{");

			int ptid = 1;
			for (int i = 0; i < planevec.length; i++)
				for (int j = 0; j < planevec[i].length; j++) {
					bw.write("{" + Integer.toString(ptid) + ",");
					ptid++;
					bw.write(Integer.toString(ptid) + ",");
					ptid++;
					// With 5 images, image 2 gets slice index 6 and its mirror gets 2, while image
					// 0 gets 4 and has no mirror, so indices run from 0 to 2n − 2.
					int idx = i + planevec.length - 1;
					bw.write(Integer.toString(i % 18) + ","
							+ Integer.toString(i % 18) + "," + idx + ","
							+ idx + "}");
					// mirrored copy of the line on the other side
					if (i > 0) {
						bw.write(",");

						bw.write("{" + Integer.toString(ptid) + ",");
						ptid++;
						bw.write(Integer.toString(ptid) + ",");
						ptid++;
						idx = planevec.length - 1 - i;
						bw.write(Integer.toString(i % 18) + ","
								+ Integer.toString(i % 18) + "," + idx
								+ "," + idx + "}");
					}
					if (((i < planevec.length - 1) || (j < planevec[i].length - 1)))
						bw.write(",");
				}

			bw.write("},{");

			for (int i = 0; i < planevec.length; i++)
				for (int j = 0; j < planevec[i].length; j++) {
					for (int k = 0; k < 2; k++) {
						bw.write("{" + df.format(planevec[i][j][k][0]) + ","
								+ df.format(planevec[i][j][k][1]) + ","
								+ df.format(planevec[i][j][k][2]) + "}");
						// Always followed by a comma, since either the mirrored pair or a later
						// line comes next.
						bw.write(",");
					}
					if (i > 0) {
						for (int k = 0; k < 2; k++) {
							// Only x is negated, which reflects the point across the x = 0 plane.
							bw.write("{"
									+ df.format(-planevec[i][j][k][0])
									+ ","
									+ df.format(planevec[i][j][k][1])
									+ ","
									+ df.format(planevec[i][j][k][2])
									+ "}");
							if (((i < planevec.length - 1) || (j < planevec[i].length - 1))
									|| (k < 1))
								bw.write(",");
						}
					}
				}
			bw.write("}}");

			bw.close();
			System.out.println("Writing finished.");
			// Exits here itself, before control returns to main.
			System.exit(0);
		} catch (IOException e) {
			System.err.println("Not able to write to file " + dir + "/" + fname);
		}

	}

	/**
	 * vec[0] is the origin, and vec[1] and vec[2] are the directions per pixel step, scaled by
	 * pixelSize.
	 */
	static float[][][] getMassProfile(String iname, float vec[][],
			int ndiv) {
		int idim[] = new int[2], center[] = new int[2];
		int pf[][][] = getProfilePixel(iname, idim, ndiv, center);

		float planevec[][][] = new float[pf.length][2][3];
		for (int i = 0; i < pf.length; ++i) {
			for (int j = 0; j < 2; ++j) {
				int xx = pf[i][j][0] - center[0];
				// Rows grow downward in the image, so the sign is flipped so that positive yy
				// points up along vec[2].
				int yy = center[1] - pf[i][j][1];
				for (int k = 0; k < 3; ++k) {
					planevec[i][j][k] = vec[0][k] + vec[1][k] * xx * TranslationParameter.pixelSize
							+ vec[2][k] * yy * TranslationParameter.pixelSize;
				}
			}
		}

		return planevec;
	}

	/**
	 * Maps pixel (px, py) bilinearly onto the rectangle ibound spans, with corner order as built
	 * by the callers.
	 */
	static float[][][] getProfile(String iname, float ibound[][], int ndiv) {
		int idim[] = new int[2];
		int pf[][][] = getProfilePixel(iname, idim, ndiv, null);

		float planevec[][][] = new float[pf.length][2][3];
		float rootu[] = new float[3], rootv[] = new float[3];
		for (int k = 0; k < 3; ++k) {
			// rootv is corner 3 minus corner 1 over the width in pixels, the step per pixel
			// column; a 100-pixel image spanning 10 units gives 0.1, so column 50 lands 5 units
			// from corner 0.
			rootv[k] = (ibound[3][k] - ibound[1][k]) / idim[0];
			rootu[k] = (ibound[1][k] - ibound[0][k]) / idim[1];
		}

		for (int i = 0; i < pf.length; ++i) {
			for (int j = 0; j < 2; ++j) {
				for (int k = 0; k < 3; ++k)
					planevec[i][j][k] = ibound[0][k] + rootv[k] * pf[i][j][0]
							+ rootu[k] * pf[i][j][1];
			}
		}
		return planevec;
	}

	/**
	 * Fills idim with the image width and height and, when center is non-null, the mask centre;
	 * returns line segments as [line][endpoint][x, y] in pixel coordinates.
	 */
	static int[][][] getProfilePixel(String iname, int idim[], int ndiv,
			int center[]) {
		SegmentationParameter segmPar = new SegmentationParameter();
		segmPar.threshold = 255;

		GeneImage previmg = new GeneImage(iname, segmPar, false);

		idim[0] = previmg.width;
		idim[1] = previmg.height;

		if (center != null)
			getCenter(previmg.selected, center);

		// line segments for each corner mask of a grid cell, given as pairs of corner indices
		int dirlib[][][][] = new int[][][][] { {},
				{ { { 1, 0 }, { 2, 0 } } }, { { { 0, 1 }, { 3, 1 } } },
				{ { { 3, 1 }, { 2, 0 } } }, { { { 0, 2 }, { 3, 2 } } },
				{ { { 1, 0 }, { 3, 2 } } },
				{ { { 0, 1 }, { 0, 2 } }, { { 3, 1 }, { 3, 2 } } },
				{ { { 3, 1 }, { 3, 2 } } }, { { { 1, 3 }, { 2, 3 } } },
				{ { { 1, 0 }, { 1, 3 } }, { { 2, 0 }, { 2, 3 } } },
				{ { { 0, 1 }, { 2, 3 } } }, { { { 2, 3 }, { 2, 0 } } },
				{ { { 1, 3 }, { 0, 2 } } }, { { { 1, 0 }, { 1, 3 } } },
				{ { { 0, 1 }, { 0, 2 } } }, {} };

		// Grid cell size; a 601 × 401 image with ndiv 20 gives 400 / 20 = 20 pixels. ndiv must
		// stay at most min(width, height) − 1 so wd stays positive.
		int wd = (Math.min(previmg.width, previmg.height) - 1) / ndiv;

		Vector linevec = new Vector();

		// Only cells whose far corner lies inside the image are visited.
		for (int i = 0; i < previmg.width - wd; i += wd)
			for (int j = 0; j < previmg.height - wd; j += wd) {
				int index = 0;
				// Bit k × 2 + m stands for the corner offset k cells in x and m cells in y, so
				// index 1 means only (i, j) passes getSelected.
				for (int k = 0; k < 2; ++k)
					for (int m = 0; m < 2; ++m)
						if (getSelected(previmg.selected, i
								+ k * wd, j + m * wd))
							index |= 1 << (k * 2 + m);

				int linepair[][][] = dirlib[index];

				for (int k = 0; k < linepair.length; ++k) {
					int line[][] = new int[2][2];
					for (int m = 0; m < 2; ++m) {
						// Corner c sits at x offset c >> 1 and y offset c & 1, the same numbering
						// used to build index.
						int startPt[] = new int[] {
								i + wd * (linepair[k][m][0] >> 1),
								j + wd * (linepair[k][m][0] & 1) };
						int endPt[] = new int[] {
								i + wd * (linepair[k][m][1] >> 1),
								j + wd * (linepair[k][m][1] & 1) };
						// Each table edge joins two adjacent corners, so the step is a unit move
						// along x or y.
						int step[] = new int[] {
								(endPt[0] - startPt[0]) / wd,
								(endPt[1] - startPt[1]) / wd };
						// walk along the cell edge to the first selected pixel
						for (int n = 0; n < wd; ++n) {
							startPt[0] += step[0];
							startPt[1] += step[1];
							// Every table edge ends at a corner that passed getSelected, so the
							// walk always stops on or before its last step.
							if (getSelected(previmg.selected,
									startPt[0], startPt[1])) {
								line[m][0] = startPt[0];
								line[m][1] = startPt[1];
								break;
							}
						}
					}
					linevec.addElement(line);
				}
			}
		int linevecarray[][][] = new int[linevec.size()][2][2];
		for (int i = 0; i < linevecarray.length; ++i) {
			linevecarray[i] = (int[][]) linevec.elementAt(i);
		}

		System.out.println("Linevec size: " + linevec.size());
		return linevecarray;
	}

	/**
	 * center[0] is half the mask width and center[1] is the mean row of the selected pixels.
	 */
	static void getCenter(boolean mask[][], int center[]) {
		int cy = 0, lt = 0;
		int width = mask.length, height = mask[0].length;
		for (int i = 0; i < width; ++i)
			for (int j = 0; j < height; ++j)
				if (mask[i][j]) {
					cy += j;
					lt += 1;
				}
		center[0] = width / 2;
		// With no selected pixel, lt is 0 and this integer division throws ArithmeticException.
		center[1] = cy / lt;
	}

	// true when the neighbourhood around (x, y) is fully selected
	static boolean getSelected(boolean selected[][], int x, int y) {
		// The window is clamped to the array, so points near the border test fewer pixels.
		int lx = Math.max(x - 2, 0), ly = Math.max(y - 2, 0);
		int rx = Math.min(x + 2, selected.length - 1);
		int ry = Math.min(y + 2, selected[0].length - 1);
		// Upper bounds are exclusive, so the tested block is x − 2 to x + 1 by y − 2 to y + 1; an
		// empty block returns true.
		for (int i = lx; i < rx; ++i)
			for (int j = ly; j < ry; ++j)
				if (!selected[i][j])
					return false;
		return true;
	}
}
