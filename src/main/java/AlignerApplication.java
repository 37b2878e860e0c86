/**
 * Launches the image-stack browser by creating an AlignerFrame and calling its init.
 */
public class AlignerApplication {
  public static void main(String[] args) {
    new AlignerFrame(800, 600).init();
  }
}
