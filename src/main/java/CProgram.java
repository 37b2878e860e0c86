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
   * read and discarded. The call returns once the program has ended. IOExceptions are silently
   * ignored.
   */
  public static void runCommand(
    String command,StatusLabel sl,int progress,String details) {

    try {

      // run C program, split at white space as Runtime.exec splits it; its error output goes to
      // this program's, so that a full error pipe cannot stall it
      Process process=new ProcessBuilder(command.trim().split("\\s+"))
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();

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
      messages.close();
      process.waitFor();

    } catch (IOException | InterruptedException e) {}

  }

} // CProgram
