/*
 * Runs an external command and advances the status bar once for each output line that begins with
 * CHeading.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CProgram {

  // prefix of output lines that report progress
  static public String CHeading="***COUNT***";

  /**
   * Reads standard output until the stream closes, passing details, progress and the running
   * marker count to updateProgress. Lines without the marker, or all lines when sl is null, are
   * read and discarded. IOExceptions are silently ignored.
   */
  public static void runCommand(
    String command,StatusLabel sl,int progress,String details) {

    try {

      // run C program
      Process process=Runtime.getRuntime().exec(command);

      // read messages printed by the program
      BufferedReader messages=new BufferedReader(
        new InputStreamReader(process.getInputStream()));
      String returnedString=null;
      int countInc=0;

      while ((returnedString=messages.readLine())!=null) {
        if (sl!=null && returnedString.startsWith(CHeading)) {
          ++countInc;
          sl.updateProgress(details,progress,countInc);
        }
      }

    } catch (IOException e) {}

  }

} // CProgram
