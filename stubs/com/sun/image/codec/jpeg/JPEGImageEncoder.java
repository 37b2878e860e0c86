/*
 * Stand-in for the com.sun.image.codec.jpeg encoder, which current JDKs no longer ship: writes the
 * image as JPEG to the stream it was made with, through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public class JPEGImageEncoder {

  private final OutputStream out;

  JPEGImageEncoder(OutputStream out) {
    this.out = out;
  }

  public void encode(BufferedImage image) throws IOException {
    if (!ImageIO.write(image, "jpeg", out))
      throw new IOException("No JPEG writer for this image");
  }
}
