/**
 * Opens a 200 by 200 HistogramFrame, passing both arguments when given two; other argument counts
 * do nothing.
 */
public class HistogramApplication {
  public static void main(String[] args){
    if(args.length == 2) {
      HistogramFrame hf = new HistogramFrame(200, 200, args[0], args[1]);
      hf.init();
    } else if(args.length == 0) {
      HistogramFrame hf = new HistogramFrame(200, 200);
      hf.init();      
    }
  }
}
