/**
 * Opens the transfer window at 500 by 150, passing 0 without arguments and 1 with arguments.
 */
public class ImageTransferApplication{
  public static void main(String[] args){
    if (args.length==0){
      ImageTransferFrame frame = new ImageTransferFrame(500,150,0);
      frame.init();
    }
    else{
      ImageTransferFrame frame = new ImageTransferFrame(500,150,1);
      frame.init();
    }
  }
}
