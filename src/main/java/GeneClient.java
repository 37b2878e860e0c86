/*
 * Client side of a small socket protocol on port 1111. Each request opens a new connection and
 * sends an int command code, then string arguments written as UTF-16 chars ending in '\n'. It then
 * reads an int status and closes the connection; getLine and readBytes decode the replies. getFile
 * and putFile use local file IO instead when host is null, so callers use one API for local and
 * remote files. main runs only the restart command.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class GeneClient 
{
  public static Socket connectTo(String host)
  {
    Socket s = null;
    
    try
    {
      s = new Socket(host, 1111);
    }
    catch (UnknownHostException e)
    {	
      System.out.println("Don't know about host: " + host);
      // An unknown host returns null like any other connection failure, which every caller
      // checks.
      return null;
    }
    catch (IOException e) 
    {
      return null;
    }
    
    return s;
  }
  
  public static void restartServer(String host)
  {
    String user = "admin", pass = "PASSWORD_PLACEHOLDER";

    try (Socket s = connectTo(host))
    {
      if (s == null)
        return;
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      DataInputStream in = new DataInputStream(s.getInputStream());

      // Code 4 asks for a restart; the user and the password each go as a '\n'-ended line, the
      // form getLine reads.
      out.writeInt(4);
      out.writeChars(user + '\n');
      out.writeChars(pass + '\n');
      
      System.out.print("Authentication in progress...");
      // Status 0 means the server accepted the credentials; any other value means it refused them.
      boolean ok = (in.readInt() == 0);
      
      if (ok)
      {
      	System.out.println(" Success.");
      	System.out.println("Restarting server ... Please wait for 10 secs.");
      }
      else
      	System.out.println(" Failure.");
      
      out.close();
      in.close();
    }
      
    catch (IOException e) 
    {
      System.out.println(" Failure.");
    }
    
  }

  public static byte getFile(String host, String file)[]
  {
    if (host != null)
    {
      try (Socket s = connectTo(host))
      {
        if (s == null)
          return null;
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        DataInputStream in = new DataInputStream(s.getInputStream());
  
        // Code 2 asks for a file; status 1 means its contents follow.
        out.writeInt(2);
        out.writeChars(file + '\n');
  
        boolean ok = (in.readInt() == 1);
        byte data[] = null;
  
        if (ok)
        {
          // A line comes before the length; it is read and dropped.
          getLine(in);
          int len = in.readInt();
          data = readBytes(in, len);
          
          // A final int 0 is sent before closing, on both the success and the failure path.
          out.writeInt(0);
          out.close();
          in.close();
          
          return data;
        }
        
        out.writeInt(0);
        out.close();
        in.close();
      }
      catch (IOException e) 
      {
      }
    }
    else
      try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
      {
        int len = (int) new File(file).length();

        // readBytes needs exactly len bytes and throws EOFException if the stream ends early,
        // which makes this return null.
        byte data[] = readBytes(in, len);
        
        return data;
      }
      catch (IOException ex)
      {
      }
    
    return null;
  }

  public static boolean putFile(String host, String file, byte data[])
  {
    // Defaults to code 1, which does not overwrite.
    return putFile(host,file,data,false);
  }
  
  public static boolean putFile(String host, String file, byte data[], boolean overwrite)
  {
    if (host != null)
      try (Socket s = connectTo(host))
      {
        if (s == null)
          return false;
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        DataInputStream in = new DataInputStream(s.getInputStream());
  
        // Code 5 asks to replace an existing file, code 1 does not.
        if (overwrite)
          out.writeInt(5);
        else
          out.writeInt(1);
        out.writeChars(file + '\n');
        out.writeInt(data.length);
        out.write(data);
  
        // Status 0 means the server stored the data; any other value means it refused the write.
        boolean ok = (in.readInt() == 0);
  
        out.close();
        in.close();
  
        return ok;
      }
      catch (IOException ex) { }
    else
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
      {    
        out.write(data);
        return true;
      }
      catch (IOException ex) { }

    return false;
  }
  
  public static byte[] fitMesh(String host, String mesh, byte data[], int iterations)
  {
    try (Socket s = connectTo(host))
    {
      if (s == null)
        return null;
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      DataInputStream in = new DataInputStream(s.getInputStream());

      // Code 3 sends the mesh name, the iteration count, then the data with its length first.
      out.writeInt(3);
      out.writeChars(mesh + '\n');
      out.writeInt(iterations);
      out.writeInt(data.length);
      out.write(data);
      
      // Status 3 means a result with its length first follows.
      boolean ok = (in.readInt() == 3);
      
      if (ok)
      {
        int len = in.readInt();
        byte result[] = readBytes(in, len);

        out.writeInt(0);
        
        out.close();
        in.close();
        
        return result;
      }
      
      out.writeInt(0);
      
      out.close();
      in.close();
    }
      
    catch (IOException e) 
    {
    }
    
    return null;
  }

  public static void main(String args[]) throws IOException
  {
    // args[0] selects the command; only 1, a restart of host args[1], does anything.
    switch (Integer.parseInt(args[0]))
    {
    case 1:
      restartServer(args[1]);
      break;
    }
  }
  
  private static byte[] readBytes(DataInputStream in, int len) throws IOException
  {
    if (len < 0)
      throw new IOException("Invalid length: " + len);
    // The starting capacity is capped at 8192, so a large claimed length is not allocated up
    // front; the buffer grows as bytes arrive.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len, 8192));
    byte chunk[] = new byte[8192];
    int remaining = len;
    while (remaining > 0)
    {
      // read may return fewer bytes than asked, so the loop repeats. For len 20000 with full reads
      // it asks for 8192, 8192 and then 3616.
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      // -1 means the stream ended before len bytes arrived.
      if (n < 0)
        throw new EOFException();
      buffer.write(chunk, 0, n);
      remaining -= n;
    }
    return buffer.toByteArray();
  }

  public static String getLine(DataInputStream in)
  {
    StringBuffer buffer = new StringBuffer();
    
    try
    {
      // readChar takes two bytes per char, matching writeChars on the sending side; the ending
      // '\n' is consumed but not kept.
      char c = in.readChar();
      
      while (c != '\n')
      {
        buffer.append(c);
        c = in.readChar();
      }
    }
    catch (java.io.IOException ex)
    {
      // Any IOException, including the end of the stream before '\n', yields null and drops the
      // partial text.
      return null;
    }

    return new String(buffer);
  }
}
