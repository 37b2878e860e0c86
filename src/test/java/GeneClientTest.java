/*
 * GeneClient against the image server stand-in on this machine, and with no host on local files.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts its own server process on the storage folder; GeneClient talks to it at
 * 127.0.0.1.
 */
class GeneClientTest {

  @TempDir
  File storage;
  /**
   * Kept in a field so the cleanup step can stop the server even after an assertion throws.
   */
  Process server;

  @AfterEach
  void stopServer() throws Exception {
    TestSupport.stop(server);
  }

  @Test
  void restartAnswersSuccessOnlyToTheServersPair() throws Exception {
    // Command 1 ends with " Success." only while the server runs with the pair it was started with
    // here; once it is restarted with a different second value, the same command ends with "
    // Failure.".
    server = TestSupport.server(storage, "admin", "PASSWORD_PLACEHOLDER");
    assertTrue(TestSupport.run(storage, "GeneClient", "1", "127.0.0.1").contains(" Success."));
    TestSupport.stop(server);
    server = TestSupport.server(storage, "admin", "another");
    assertTrue(TestSupport.run(storage, "GeneClient", "1", "127.0.0.1").contains(" Failure."));
  }

  @Test
  void filesAndMeshesGoThroughTheServerOrLocalFiles() throws Exception {
    server = TestSupport.server(storage, "admin", "PASSWORD_PLACEHOLDER");
    byte[] first = { 1, 2, 3 }, second = { 4, 5 };
    // The drive path d:/meshes/brain.dat is stored under storage/d/meshes. A second put without
    // the overwrite flag returns false and leaves the first bytes in place.
    assertTrue(GeneClient.putFile("127.0.0.1", "d:/meshes/brain.dat", first));
    assertFalse(GeneClient.putFile("127.0.0.1", "d:/meshes/brain.dat", second));
    assertArrayEquals(first, Files.readAllBytes(new File(storage, "d/meshes/brain.dat").toPath()));
    assertArrayEquals(first, GeneClient.getFile("127.0.0.1", "d:/meshes/brain.dat"));
    // The fourth argument, true, lets the put replace the existing file.
    GeneClient.putFile("127.0.0.1", "d:/meshes/brain.dat", second, true);
    assertArrayEquals(second, GeneClient.getFile("127.0.0.1", "d:/meshes/brain.dat"));
    assertNull(GeneClient.getFile("127.0.0.1", "d:/meshes/missing.dat"));

    // Only the last of the 20000 bytes is non-zero, so an equal result shows that the whole buffer
    // made the round trip through fitMesh.
    byte[] mesh = new byte[20000];
    mesh[19999] = 7;
    assertArrayEquals(mesh, GeneClient.fitMesh("127.0.0.1", "brain", mesh, 5));

    String local = new File(storage, "local.dat").getPath();
    // With a null host, put and get work on local paths, and a missing file again gives null.
    assertTrue(GeneClient.putFile(null, local, first));
    assertArrayEquals(first, GeneClient.getFile(null, local));
    assertNull(GeneClient.getFile(null, new File(storage, "none.dat").getPath()));
    // For a host that cannot be reached, getFile does not return: the program exits with status
    // -1, which exitStatus catches.
    assertEquals(-1,
        TestSupport.exitStatus(() -> assertNull(GeneClient.getFile("host.invalid", "a"))));
  }
}
