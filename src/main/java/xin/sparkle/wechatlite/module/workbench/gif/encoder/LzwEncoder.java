package xin.sparkle.wechatlite.module.workbench.gif.encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW (Lempel-Ziv-Welch) encoder.
 */
class LzwEncoder {

  /**
   * Position in the pixels, incremented each read.
   */
  private int pixelPos;
  /**
   * Pixels remaining to encode.
   */
  private int remaining;
  /**
   * Initial number of bits/code used for compression.
   */
  int initCodeSize;
  /**
   * The width of the image, in pixels.
   */
  private final int width;
  /**
   * The height of the image, in pixels.
   */
  private final int height;
  /**
   * The colour pixels, each byte is an index in the color table.
   */
  private final byte[] pixels;

  /**
   * Minimum code size
   */
  private final int minCodeSize;

  /**
   * Number of bits/code
   */
  int codeSize;

  /**
   * Maximum code, given codeSize
   */
  int maxCode;

  /**
   * Maximum number of bits/code
   */
  int maxBits = BITS;

  /**
   * Maximum number of codes
   */
  int maxTableSize = 1 << maxBits;

  /**
   * Clear code to reset compression
   */
  int clearCode;

  /**
   * End-of-information code
   */
  int endCode;

  /**
   * First unused entry
   */
  int nextCode = 0;


  /**
   * true when compression cleared code was emitted and at least one more data value read
   */
  boolean clearPending = false;

  /**
   * Create a new LZW encoder.
   */
  LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
    this.width = width;
    this.height = height;
    this.pixels = pixels;
    minCodeSize = Math.max(2, colorDepth);
  }

  /**
   * Read the next pixel.
   */
  private int readPixel() {
    if (remaining == 0) {
      return EOF;
    }
    remaining--;
    return pixels[pixelPos++] & 0xff;
  }

  /**
   * number of characters so far in this 'packet'
   */
  int bufCount;

  /**
   * Add a character to the end of the current packet, and if it is 254 characters, flush the packet to the stream.
   */
  void bufferByte(byte c, OutputStream os) throws IOException {
    packetBuffer[bufCount++] = c;
    if (bufCount >= 254) {
      flushPacket(os);
    }
  }

  /**
   * Hash table size, a prime larger than the maximum number of codes
   */
  int hashSize = 5003;

  /**
   * 80% occupancy
   */
  int[] hashKeys = new int[hashSize];
  /**
   * 编码
   */
  int[] hashValues = new int[hashSize];

  /**
   * Mark the first size hash table entries as empty.
   */
  void clearHashTable(int size) {
    for (int i = 0; i < size; ++i) {
      hashKeys[i] = -1;
    }
  }

  static final int EOF = -1;

  /**
   * Compress and write the pixel data
   * <p>
   * Algorithm: use open addressing double hashing (no chaining) on the prefix code / next character combination. We
   * do a variant of Knuth's algorithm D (vol. 3, sec. 6.4) along with G. Knott's relatively-prime secondary probe.
   * Here, the modular division first probe is gives way to a faster exclusive-or manipulation. The code table is
   * cleared when it fills; the variable-length output codes are re-sized at this point, and a clear code is
   * generated for the decoder.
   *
   * @param initSize    initial number of bits/code
   */
  void encode(int initSize, OutputStream os) throws IOException {
    initCodeSize = initSize;

    // Set up the necessary values
    clearPending = false;
    codeSize = initCodeSize;
    maxCode = maxValue(codeSize);

    clearCode = 1 << (initSize - 1);
    endCode = clearCode + 1;
    nextCode = clearCode + 2;

    bufCount = 0; // clear packet

    int prefix = readPixel();

    int shift = 0;
    for (int i = hashSize; i < 65536; i *= 2) {
      shift++;
    }
    /*
     * Set hash code range shift
     */
    shift = 8 - shift;
    int hashSizeReg = hashSize;
    /*
     * Clear hash table
     */
    clearHashTable(hashSizeReg);
    /*
     * Output the clear code
     */
    writeCode(clearCode, os);

    int pixel;
    outer_loop: while ((pixel = readPixel()) != EOF) {
      int fcode = (pixel << maxBits) + prefix;
      int i = (pixel << shift) ^ prefix;
      /*
       * xor hashing
       */
      if (hashKeys[i] == fcode) {
        prefix = hashValues[i];
        continue;
      }
      /*
       * Non-empty slot
       */
      else if (hashKeys[i] >= 0) {
        int disp = hashSizeReg - i; // secondary hash (after G. Knott)
        if (i == 0) {
          disp = 1;
        }
        do {
          if ((i -= disp) < 0) {
            i += hashSizeReg;
          }
          if (hashKeys[i] == fcode) {
            prefix = hashValues[i];
            continue outer_loop;
          }
        } while (hashKeys[i] >= 0);
      }

      writeCode(prefix, os);
      if (nextCode < maxTableSize) {
        hashValues[i] = nextCode++;
        hashKeys[i] = fcode;
      } else {
        emitClear(os);
      }
      /*
       * Start over on next character
       */
      prefix = pixel;
    }

    // Put out the final code.
    writeCode(prefix, os);
    writeCode(endCode, os);
  }

  /**
   * Clear out the hash table and add the special codes. This is called from encode when the code table
   * fills up.
   */
  void emitClear(OutputStream os) throws IOException {
    clearHashTable(hashSize);
    nextCode = clearCode + 2;
    clearPending = true;
    writeCode(clearCode, os);
  }

  /**
   * Returns the maximum code for nBits bits.
   */
  final int maxValue(int nBits) {
    return (1 << nBits) - 1;
  }

  /**
   * Bit buffer (max n_bits)
   */
  int bitBuffer = 0;

  /**
   * Number of bits currently held in the bit buffer
   */
  int bitCount = 0;

  /**
   * maks bit size mask
   */
  int[] bitMasks = {
      0x0000,
      0x0001,
      0x0003,
      0x0007,
      0x000F,
      0x001F,
      0x003F,
      0x007F,
      0x00FF,
      0x01FF,
      0x03FF,
      0x07FF,
      0x0FFF,
      0x1FFF,
      0x3FFF,
      0x7FFF,
      0xFFFF
  };

  /**
   * Output the given code, using codeSize bits of the bit buffer.
   */
  void writeCode(int code, OutputStream os) throws IOException {
    bitBuffer &= bitMasks[bitCount];

    if (bitCount > 0) {
      bitBuffer |= (code << bitCount);
    } else {
      bitBuffer = code;
    }
    int n1 = bitCount + codeSize;
    bitCount = n1;
    while (bitCount >= 8) {
      bufferByte((byte) (bitBuffer & 0xff), os);
      bitBuffer >>= 8;
      n1 = bitCount - 8;
      bitCount = n1;
    }
    // If the next entry is going to be too big for the code size,
    // then increase it, if possible.
    if (nextCode > maxCode || clearPending) {
      if (clearPending) {
        codeSize = initCodeSize;
        maxCode = maxValue(codeSize);
        clearPending = false;
      } else {
        codeSize++;
        maxCode = codeSize == maxBits ? maxTableSize : maxValue(codeSize);
      }
    }
    if (code == endCode) {
      // At EOF, write the rest of the bitBuffer.
      while (bitCount > 0) {
        bufferByte((byte) (bitBuffer & 0xff), os);
        bitBuffer >>= 8;
        bitCount -=8;
      }
      flushPacket(os);
    }
  }

  /**
   * Write the image data: the initial code size byte, the compressed pixels and the block terminator.
   *
   * @param os the stream
   */
  void writeHeader(OutputStream os) throws IOException {
    os.write(minCodeSize); // write "initial code size" byte
    remaining = width * height; // reset navigation variables
    pixelPos = 0;
    encode(minCodeSize + 1, os); // compress and write the pixel data
    os.write(0); // write block terminator
  }

  /**
   * Flush the packet to the stream, and reset the accumulator.
   */
  void flushPacket(OutputStream os) throws IOException {
    if (bufCount > 0) {
      os.write(bufCount);
      os.write(packetBuffer, 0, bufCount);
      bufCount = 0;
    }
  }

  /**
   * Number of bits
   */
  static final int BITS = 12;


  /**
   * Define the storage for the packet accumulator
   */
  byte[] packetBuffer = new byte[256];

}
