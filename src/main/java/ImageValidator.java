/**
 * Command-line entry that opens a validator window over a raw folder and an aligned folder.
 */
public class ImageValidator {
  public static void main(String[] args) {
    if (args.length == 2) {
      new ImageValidatorFrame(400, 300, args[0], args[1], null).init();
    }
    else 
      System.out.println("java ImageValidator <raw_folder> <aligned_folder>");
  }
}
