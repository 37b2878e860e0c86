/*
 * Static helpers for working with a local folder of files. They check whether a path exists, list
 * file names by extension, pick a folder through a Swing dialog and write lists of names to a text
 * file. Both makeFilenames overloads build on getFiles: they prefix each matched name with a
 * server string and write one name per line. No state is kept between calls.
 */
import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;

public class FileTools
{
  /**
   * Checks whether {@code path} exists. If {@code path} is {@code null} or the
   * folder does not exist, this method returns {@code false}. If {@code path} exists,
   * or if {@code create} was {@code true} and the folder did not exist and was created
   * successfully, then {@code true} is returned.
   * 
   * @param path The absolute or relative path of the folder
   * @param create Create the folder if its not existent
   * @return Existent (and maybe created folder) or not
   */
  public static boolean checkFolder(String path, boolean create)
  {
    if (path == null)
      return false;

    File f = new File(path);

    // A plain file at path is no folder: it makes this return false, since mkdir fails on it too.
    if (!f.isDirectory())
      if (create)
      {
        // mkdir creates only the last element of the path, so a missing parent folder makes this
        // return false.
        if (!f.mkdir())
          return false;
      }
      else
        return false;
    return true;
  }

  /**
   * Checks whether {@code path} exists. If {@code path} is {@code null} or the file
   * does not exist, this method returns {@code false}. If {@code path} exists,
   * {@code true} is returned.
   * 
   * @param path The absolute or relative filename of the file
   * @return {@code false} if {@code path} is {@code null} or the file does not exist,
   *         {@code true}, otherwise
   */
  public static boolean checkFile(String path)
  {
    if (path == null)
      return false;

    File f = new File(path);

    // A directory at path also counts as existing here.
    if (!f.exists())
      return false;
    return true;
  }

  /**
   * Deletes {@code path}, if it exists
   * 
   * @param path The absolute or relative filename of the file
   */
  public static void deleteFile(String path)
  {
    File f = new File(path);

    // A missing path does nothing, and no result is reported either way.
    if (f.exists())
      f.delete();

    return;
  }

  /**
   * Returns with all files with the possible extensions included in {@code extensions[]} in
   * {@code path}
   * 
   * @param path The absolute or relative path of the folder
   * @param extensions Possible extensions
   * @return filenames
   */
  public static String[] getFiles(String path, final String[] extensions)
  {
    File folder = new File(path);
    // The filter accepts every name, so this lists the whole folder; path must name an existing,
    // readable folder for list to give an array.
    String[] allFiles = folder.list(new FilenameFilter() { public boolean accept(File folder,
        String name) { return true; } });
    Arrays.sort(allFiles);
    Vector<String> relFiles = new Vector<String>();

    for (int i = 0; i < allFiles.length; i++)
      for (int j = 0; j < extensions.length; j++)
        if (allFiles[i].toLowerCase().endsWith(extensions[j]))
        {
          relFiles.addElement(allFiles[i]);
          // Stopping at the first matching extension adds a name once, even if several match, e.g.
          // "a.tar.gz" with both ".gz" and "gz".
          break;
        }

    // The array is sized to the matches, so it is empty, not null, when nothing matches.
    String nodeFiles[] = new String[relFiles.size()];
    relFiles.copyInto(nodeFiles);

    return nodeFiles;
  }

  /**
   * Returns with all files with the possible extensions included in {@code extensions[]} in
   * {@code path}. Each filename is prefixed with {@code path}.
   * 
   * @param path The absolute or relative path of the folder
   * @param extensions Possible extensions
   * @return filenames
   */
  public static String[] getFilesFullPath(String path, final String[] extensions)
  {
    File folder = new File(path);

    String[] allFiles = folder.list(new FilenameFilter() { public boolean accept(File folder,
        String name) { return true; } });
    Arrays.sort(allFiles);
    Vector<String> relFiles = new Vector<String>();

    for (int i = 0; i < allFiles.length; i++)
      for (int j = 0; j < extensions.length; j++)
        if (allFiles[i].toLowerCase().endsWith(extensions[j]))
        {
          // The path is joined with '/' even if it already ends in a separator, so "data/" gives
          // "data//a.ply".
          relFiles.addElement(path+"/"+allFiles[i]);
          break;
        }

    String nodeFiles[] = new String[relFiles.size()];
    relFiles.copyInto(nodeFiles);

    return nodeFiles;
  }

  public static String openFolder(Component c, String path)
  {
    File folder = null;
    JFileChooser dlg = new JFileChooser();

    dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    dlg.setDialogType(JFileChooser.OPEN_DIALOG);

    if (path!=null)
    {
      folder = new File(path);
      // The start folder is set only when path is an existing directory; otherwise the chooser
      // opens in its default folder.
      if (folder.exists() && folder.isDirectory())
        dlg.setCurrentDirectory(folder);
    }

    if (dlg.showOpenDialog(c) == JFileChooser.APPROVE_OPTION)
      return dlg.getSelectedFile().getParent() + File.separator + dlg.getSelectedFile().getName();

    return null;
  }

  public static int makeFilenames(String path, final String[] exts, String server, String file)
  {
    // Names come from getFiles, so path must be a folder and exts must follow its lowercase suffix
    // rule.
    String[] files = getFiles(path,exts);
    
    for (int i = 0; i < files.length; i++)
      files[i] = server + "/" + files[i];

    try (BufferedWriter out = new BufferedWriter(new FileWriter(file)))
    {
      for (int i = 0; i < files.length; i++)
        out.write(files[i] + "\n");
    }
    catch (java.io.IOException ex)
    {
    }
    
    // This is the number of matched files even when writing the list failed, since the IOException
    // above is ignored.
    return files.length;
  }
  
  public static int makeFilenames(String path, final String[] exts, String server, String ext, String file)
  {
    String[] files = getFiles(path,exts);
    
    // replace each file's extension with ext and prefix it with server
    for (int i = 0; i < files.length; i++)
    {
      // Everything from the last dot on is cut, then ext is added with a dot: "scan.ply" with
      // server "srv" and ext "obj" gives "srv/scan.obj".
      files[i] = files[i].substring(0,files[i].lastIndexOf("."));
      files[i] = server + "/" + files[i] + "." + ext;
    }

    try (BufferedWriter out = new BufferedWriter(new FileWriter(file)))
    {
      for (int i = 0; i < files.length; i++)
        out.write(files[i] + "\n");
    }
    catch (java.io.IOException ex)
    {
    }
    
    return files.length;
  }
}
