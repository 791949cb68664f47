package com.zalneno.smw.utils;

/**
 * SHA1 main computation class
 */
public class Sha1 {

  /**
   * The SHA-1 initial hash values H0..H4.
   */
  private static final int[] initialHash = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};
  private static int[] hashState         = new int[5];
  /**
   * Holds W(0..79) for the block being processed.
   */
  private static int[] messageSchedule   = new int[80];

  /**
   * Computes the message digest.
   */
  private static int computeHash(byte[] message) {
    // Initialize Hash Values.
    System.arraycopy(initialHash, 0, hashState, 0, initialHash.length);

    // Padding
    byte[] padded = padMessage(message);

    // Split into blocks of 512 bit (512 / 8 = 64 bytes)
    final int numberOfBlocks = padded.length / 64;

    for (int i = 0; i < numberOfBlocks; i++) {

      for (int ii = 0; ii < 16; ii++) {
        // Each 64-byte block is loaded as 16 big-endian 32-bit words.
        messageSchedule[ii] = Sha1.readWord(padded, 64 * i + ii * 4);
      }

      transformBlock();

    }

    // This is the digest length in bytes. The digest itself is left in hashState.
    return 20;
  }

  /**
   * Pads a message according to the SHA1 standard.
   */
  private static byte[] padMessage(byte[] m) {
    // Let the length of the longest of the appended M is L bits (bytes = L * 8).
    int l = m.length;
    // Append the bit 1 to the end of the message, followed by k zero bits
    int k;
    // Worked sizes. For 3 bytes, k = 52 and the total is 64 (3+1+52+8). For 56 bytes, k = 63 and
    // the total is 128 (56+1+63+8). For 60 bytes, k = 59 and the total is 128 (60+1+59+8).
    if (l % 64 < 56) {
      // Calculate needed zeros. One byte will be added to append 1.
      k = 64 - 8 - 1 - (l % 64);
      // Add bytes for appending and 64 bit representation of length.
      l = (l / 64 + 1) * 64;
    } else if (l % 64 == 56) {
      // Zeros fill the rest of this block and the next block up to the length.
      k = 63;
      // Add bytes for appending and 64 bit representation of length.
      l = l + 8 + 64;
    } else {
      // Calculate needed zeros. One byte will be added to append 1.
      k = 64 + 64 - 8 - 1 - (l % 64);
      // Add bytes for appending and 64 bit representation of length.
      l = (l / 64 + 2) * 64;
    }
    // The x bytes represent the initial "1" byte + k fill bytes.
    byte[] result = new byte[l];
    // Copy input bytes to first part of new array.
    System.arraycopy(m, 0, result, 0, m.length);
    // Add first fill byte containing the appended 1 bit.
    result[m.length] = (byte) 0x80;
    // Add k fill bytes initialized with 0.
    for (int i = 0; i < k; i++) {
      // New Java arrays are already zero, so this loop only makes the fill explicit.
      result[m.length + 1 + i] = 0;
    }
    // The length is added as a 64 bit representation (not bytes but bits!).
    long lenBytes = m.length * 8L;
    // Big-endian bit count. For example, a 3-byte message stores 24, so the last byte is 0x18.
    result[result.length - 8] = (byte) (lenBytes >> 56);
    result[result.length - 7] = (byte) (lenBytes >> 48);
    result[result.length - 6] = (byte) (lenBytes >> 40);
    result[result.length - 5] = (byte) (lenBytes >> 32);
    result[result.length - 4] = (byte) (lenBytes >> 24);
    result[result.length - 3] = (byte) (lenBytes >> 16);
    result[result.length - 2] = (byte) (lenBytes >> 8);
    result[result.length - 1] = (byte) (lenBytes);

    return result;
  }

  /**
   * Computes block of schedule message words
   */
  private static void transformBlock() {
    int t = 0;
    // Prepare the message schedule W.
    // For t = 16 To 79.
    for (t = 16; t <= 79; t++) {
      // W(t) = ROTL-1 (W(t-3) XOR W(t-8) XOR W(t-14) XOR W(t-16)).
      messageSchedule[t] = rotateLeft(messageSchedule[t - 3] ^ messageSchedule[t - 8] ^ messageSchedule[t - 14] ^ messageSchedule[t - 16], 1);
    }

    // Initialize the five working variables A,B,C,D,E with the (i-1)st hash value.
    // Initialize additional word K.
    int K = 0;
    // Initialize the five working variables.
    int[] H = new int[5];
    // Copy hash values from last step (or initial hash values)
    for (int i = 0; i < H.length; i++) {
      // Working copy, so that hashState can receive its feed-forward addition at the end.
      H[i] = hashState[i];
    }

    // For t = 0 to 19.
    for (t = 0; t <= 19; t++) {
      K = 0x5a827999;
      // TEMP = ROTL-5(A) + f(B,C,D) + E + W(t) + K(t).
      int TEMP = rotateLeft(H[0], 5) + choose(H[1], H[2], H[3]) + H[4] + messageSchedule[t] + K;
      // E = D, D = C, C = ROTL-30(B), B = A, A = TEMP.
      H[4] = H[3];
      H[3] = H[2];
      H[2] = rotateLeft(H[1], 30);
      H[1] = H[0];
      H[0] = TEMP;
    }
    // For t = 20 to 39.
    for (t = 20; t <= 39; t++) {
      K = 0x6ed9eba1;
      // TEMP = ROTL-5(A) + f(B,C,D) + E + W(t) + K(t).
      int TEMP = rotateLeft(H[0], 5) + parity(H[1], H[2], H[3]) + H[4] + messageSchedule[t] + K;
      // E = D, D = C, C = ROTL-30(B), B = A, A = TEMP.
      H[4] = H[3];
      H[3] = H[2];
      H[2] = rotateLeft(H[1], 30);
      H[1] = H[0];
      H[0] = TEMP;
    }
    // For t = 40 to 59.
    for (t = 40; t <= 59; t++) {
      K = 0x8f1bbcdc;
      // TEMP = ROTL-5(A) + f(B,C,D) + E + W(t) + K(t).
      int TEMP = rotateLeft(H[0], 5) + majority(H[1], H[2], H[3]) + H[4] + messageSchedule[t] + K;
      // E = D, D = C, C = ROTL-30(B), B = A, A = TEMP.
      H[4] = H[3];
      H[3] = H[2];
      H[2] = rotateLeft(H[1], 30);
      H[1] = H[0];
      H[0] = TEMP;
    }
    // For t = 60 to 79.
    for (t = 60; t <= 79; t++) {
      K = 0xca62c1d6;
      // TEMP = ROTL-5(A) + f(B,C,D) + E + W(t) + K(t).
      int TEMP = rotateLeft(H[0], 5) + parity(H[1], H[2], H[3]) + H[4] + messageSchedule[t] + K;
      // E = D, D = C, C = ROTL-30(B), B = A, A = TEMP.
      H[4] = H[3];
      H[3] = H[2];
      H[2] = rotateLeft(H[1], 30);
      H[1] = H[0];
      H[0] = TEMP;
    }

    // Compute ith intermediate hash value.
    // H(i) = A + H(i-1),
    // B + H(i-1),
    // C + H(i-1),
    // D + H(i-1),
    // E + H(i-1).
    for (int i = 0; i < H.length; i++) {
      // This addition wraps modulo 2^32 through Java int overflow, as SHA-1 requires.
      hashState[i] = hashState[i] + H[i];
    }

    // Clear message schedule.
    for (int i = 0; i < messageSchedule.length; i++) {
      // Words 0..15 are overwritten by the next block anyway. Words 16..79 are always recomputed.
      messageSchedule[i] = 0;
    }

  }

  /**
   * Read 32bit word of unsigned bytes.
   */
  private static int readWord(byte[] b, int
      offset) {
    // The first byte needs no mask because its sign bits are shifted out. The other bytes are
    // masked so that, for example, 0x80 does not become 0xFFFFFF80.
    int a = b[offset] << 24, ib = 0xff & (int) b[offset + 1], ic = 0xff & (int) b[offset + 2], id = 0xff & (int) b[offset + 3];
    return a | ib << 16 | ic << 8 | id;
  }

  /**
   * Write 32bit word to destination bytes.
   */
  private static void writeWord(int i, byte[] b, int offset) {
    b[offset] = (byte) (i >>> 24);
    b[offset + 1] = (byte) (i >>> 16);
    b[offset + 2] = (byte) (i >>> 8);
    b[offset + 3] = (byte) (i);
  }

  /**
   * Converts a byte to a 2 character hex string with capital letters.
   */
  private static String byteToHex(byte b) {
    final char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    // A negative byte sign-extends when promoted to int, so & 0x0f keeps only one nibble. For
    // example, (byte) 0xAB gives "AB".
    char[] buf = {hexDigit[b >>> 4 & 0x0f], hexDigit[b & 0x0f]};
    return new String(buf);
  }

  /**
   * Converts a byte array to a string of hex characters.
   * Illustrates the conversion from bytes to hexadecimal
   */
  private static String toHex(byte[] b) {
    String strHexDigit = "";
    for (int i = 0; i < b.length; i++) {
      strHexDigit += byteToHex(b[i]);
    }
    return strHexDigit;
  }

  /**
   * Computes the message digest and returns the value
   * as a byte array.
   */
  public static synchronized byte[] digest(byte[] message) {
    computeHash(message);
    byte[] digest = new byte[20];
    for (int i = 0; i < hashState.length; i++) {
      writeWord(hashState[i], digest, i * 4);
    }
    return digest;
  }

  /**
   * Computes the hash value as hex string.
   */
  public static String hexDigest(byte[] message) {
    byte[] digest = digest(message);
    // byteToHex produces uppercase digits, so this lowercases them. The result is always 40
    // characters.
    return Sha1.toHex(digest).toLowerCase();
  }

  // ---------------------------------------------------------------
  // ----- Supporting Functions ------------------------------------
  // ---------------------------------------------------------------

  // Rotate left (circular left shift) value x by n positions.

  private static int rotateLeft(int x, int n) {
    // Used with n = 1, 5 and 30.
    return x << n | x >>> 32 - n; // BZW. ROTL
  }

  // f(t;B,C,D) = (B AND C) OR ((NOT B) AND D) ( 0 <= t <= 19)

  private static int choose(int b, int c, int d) {
    return b & c | ~b & d;
  }

  // f(t;B,C,D) = B XOR C XOR D (20 <= t <= 39)

  private static int parity(int b, int c, int d) {
    return b ^ c ^ d;
  }

  // f(t;B,C,D) = (B AND C) OR (B AND D) OR (C AND D (40 <= t <= 59)

  private static int majority(int b, int c, int d) {
    return b & c | b & d | c & d;
  }

}
