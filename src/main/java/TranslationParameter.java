/*
 * Holds per-slice translation data for a reconstruction: a slice count, a list of key-slice
 * indices stored as Integers, and a Z and a Y coordinate per slice. It round-trips this through a
 * plain text file with one value per line, in the order count, key count, key indices, all Z
 * values, then all Y values. The reading constructor and write must keep that same order.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class TranslationParameter {
  /* store the intermediate translation parameters for reconstruction */
  /* such as number of images, reference or keyslice number, slice coords */

  public int numSlices;
  public Vector keySlices;
  /**
   * Static and shared by all instances. They are not stored in the file.
   */
  public static float pixelSize = 0.0115f;
  public static float sliceInterval = 0.035f;
  public float[] Zcoords;
  public float[] Ycoords;

  /**
   * numSlices stays 0, so write's coordinate loops run zero times even though the arrays are null.
   */
  public TranslationParameter() {
    keySlices = new Vector();
    Zcoords = null;
    Ycoords = null;
  }

  public TranslationParameter(int n) {
    keySlices = new Vector();
    numSlices = n;
    Zcoords = new float[n];
    Ycoords = new float[n];
  }

  public TranslationParameter(String filename) {
    keySlices = new Vector();
    Zcoords = null;
    Ycoords = null;
    try (BufferedReader din = new BufferedReader(new FileReader(filename))) {
      // Only IOException is caught. A short file makes readLine return null, which makes parseInt
      // throw NumberFormatException and Float.valueOf throw NullPointerException. Either exception
      // escapes the constructor.
      numSlices = Integer.parseInt(din.readLine());
      Zcoords = new float[numSlices];
      Ycoords = new float[numSlices];

      // read the key slice numbers
      int n_key = Integer.parseInt(din.readLine());
      for (int i = 0; i < n_key; i++) {
        // Values are read as given, and duplicates are kept.
        keySlices.addElement(new Integer(Integer.parseInt(din.readLine())));
      }
      // read slice coords
      for (int i = 0; i < numSlices; i++) {
        Zcoords[i] = Float.valueOf(din.readLine()).floatValue();
      }
      for (int i = 0; i < numSlices; i++) {
        Ycoords[i] = Float.valueOf(din.readLine()).floatValue();
      }
      // If reading fails, the reader is closed and the fields keep whatever had been read.
    }
    catch (IOException e) {
      System.err.println("Not able to read from file " + filename);
    }
  }

  public void write(String filename) {
    // create the file and open the buffers to write
    try (BufferedWriter fout = new BufferedWriter(new FileWriter(filename))) {
      // For 2 slices with key slice 1, the file is 2, 1, 1, z0, z1, y0, y1.
      fout.write(Integer.toString(numSlices) + "\n");
      fout.write(Integer.toString(keySlices.size()) + "\n");
      // write the key slice numbers
      for (int i = 0; i < keySlices.size(); i++) {
        // Every element must be an Integer, or this cast throws ClassCastException.
        fout.write( ( (Integer) keySlices.elementAt(i)).toString() + "\n");
      }
      // write slice coords
      for (int i = 0; i < numSlices; i++) {
        fout.write(Float.toString(Zcoords[i]) + "\n");
      }
      for (int i = 0; i < numSlices; i++) {
        fout.write(Float.toString(Ycoords[i]) + "\n");
      }
    }
    catch (IOException e) {
      System.err.println("Not able to write to file " + filename);
    }
  }
}
