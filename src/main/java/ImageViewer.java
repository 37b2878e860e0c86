/**
 * Command-line entry that opens an image viewer window for one image file.
 */
public class ImageViewer {
  public static void main(String[] args) {
    if (args.length == 1) {
      new ImageViewerFrame(100, 100, args[0]).init();
    }
    else 
      System.out.println("java ImageViewer <image_name>");
  }
}
