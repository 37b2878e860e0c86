/*
 * Stand-in for the image server on port 1111 that GeneClient talks to. It listens on 127.0.0.1
 * and serves one connection after another until stopped, speaking GeneClient's protocol: an int
 * command code, names as '\n'-ended lines of chars, int lengths and raw bytes.
 *   1 put, 5 put with overwrite: stores the bytes under the storage folder at the name's path (a
 *     drive prefix such as "d:" becomes a folder "d"); code 1 leaves an existing file as it is.
 *     Replies 0 when stored, 1 when not.
 *   2 get: replies 1, the name, the length and the bytes of a stored file, or 0.
 *   3 fit mesh: a plain stand-in, mesh fitting is not rebuilt; it replies 3 with the same bytes.
 *   4 restart: replies 0 when the user and password are the pair it was started with, else 1; a
 *     match is only reported, and serving goes on.
 *
 * Start: java -cp target/classes ImageServerStandIn <storage folder> <user> <password>
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class ImageServerStandIn {

  public static void main(String[] args) throws IOException {
    File storage = new File(args[0]);
    ServerSocket server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 1111));
    System.out.println("Image server stand-in listening on 127.0.0.1:1111");
    while (true) {
      Socket s = server.accept();
      try {
        serve(s, storage, args[1], args[2]);
      } catch (Exception e) {
        System.out.println("Connection dropped: " + e);
      }
      s.close();
    }
  }

  static void serve(Socket s, File storage, String user, String password) throws IOException {
    DataInputStream in = new DataInputStream(s.getInputStream());
    DataOutputStream out = new DataOutputStream(s.getOutputStream());
    int code = in.readInt();
    if (code == 1 || code == 5) {
      File file = stored(storage, GeneClient.getLine(in));
      byte[] data = in.readNBytes(in.readInt());
      boolean store = code == 5 || !file.exists();
      if (store) {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
      }
      out.writeInt(store ? 0 : 1);
    } else if (code == 2) {
      String name = GeneClient.getLine(in);
      File file = stored(storage, name);
      if (file.isFile()) {
        byte[] data = Files.readAllBytes(file.toPath());
        out.writeInt(1);
        out.writeChars(name + '\n');
        out.writeInt(data.length);
        out.write(data);
      } else
        out.writeInt(0);
      in.readInt();
    } else if (code == 3) {
      GeneClient.getLine(in);
      in.readInt();
      byte[] data = in.readNBytes(in.readInt());
      out.writeInt(3);
      out.writeInt(data.length);
      out.write(data);
      in.readInt();
    } else if (code == 4) {
      String u = GeneClient.getLine(in), p = GeneClient.getLine(in);
      boolean ok = user.equals(u) && password.equals(p);
      out.writeInt(ok ? 0 : 1);
      if (ok)
        System.out.println("Restart requested.");
    }
    out.flush();
  }

  static File stored(File storage, String name) {
    return new File(storage, name.replaceFirst("^([A-Za-z]):", "$1"));
  }
}
