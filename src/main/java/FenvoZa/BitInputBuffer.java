package FenvoZa;

import java.io.IOException;
import java.io.InputStream;

class BitInputBuffer {
  
  byte[] data;
  int bitPos;
  int length;
  
  public BitInputBuffer() {
    data = new byte[65536];
    length = 0;
    bitPos = 0;
  }
  
  /** Discards amount of bytes that have been consumed */
  public void discardConsumed() {
    int bytePos = bitPos / 8;
    length -= bytePos;
    System.arraycopy(data, bytePos, data, 0, length);
    bitPos = bitPos % 8;
  }
  
  /** Checks if the read position has reached the data length rounded down to a multiple of the given byte count */
  public boolean hasBits(int bits) {
    int bitLimit = (length - (length % bits)) << 3;
    return bitPos >= bitLimit;
  }
  
  public int fill(InputStream is) throws IOException {
    discardConsumed();
    int amount = is.read(data, length, data.length - length - 2);
    if (amount <= 0)
      return amount;
    length += amount;
    return amount;
  }
  
  /** Returns a number of currently available bits */
  public int remainingBits() {
    return ((length - bitPos / 8) * 8) - bitPos % 8;
  }
  
  public int readBits(int amt) {
    int bytePos = bitPos / 8;
    int value = ((data[bytePos] & 0xFF) | ((data[bytePos + 1] & 0xFF) << 8) | ((data[bytePos + 2] & 0xFF) << 16));
    value = ((value >> (bitPos % 8)) & (~(0xFFFFFFFF << amt)));
    bitPos += amt;
    return value;
  }
  
  /** Rounds the read position up to the next multiple of the given byte count */
  public void alignTo(int boundary) {
    int bits = boundary * 8;
    bitPos = bitPos - 1 + bits - (bitPos - 1 + bits) % bits;
  }
}
