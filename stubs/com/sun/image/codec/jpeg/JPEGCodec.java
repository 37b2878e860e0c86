/*
 * Stand-in for the com.sun.image.codec.jpeg API, which current JDKs no longer ship: only the
 * members this project calls, handing the encoding to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

  public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
    return new JPEGImageEncoder(out);
  }
}
