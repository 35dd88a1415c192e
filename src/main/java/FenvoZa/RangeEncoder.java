package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder extends ShortArrays {

  private static final int[] priceTable = new int[1 << 7];


  static {
    for (int prob = 8 ; prob < 2048 ;
        prob += 16) {
      int value = prob;
      int shifts = 0;
      for (int round = 0; round < 4 ; round++) {
        value *= value;
        shifts <<= 1;
        while ((value & ~((1 << 16) - 1)) != 0) {
          value >>>= 1;
          shifts++;
        }
      }
      priceTable[prob >> 4] =
          161 - shifts;
    }
  }


  private long low;
  private int range;
  private int cacheSize;
  private byte cache;

  private final byte[] buffer;
  private int position;


  public RangeEncoder(int bufferSize) {
    buffer = new byte[bufferSize];
    reset();
  }

  public void reset() {
    low = 0;
    range = 0xffffffff;
    cache = 0;
    cacheSize = 1;
    position = 0;
  }


  public int getPendingSize() {
    return position + cacheSize + 5 - 1;
  }

  /**
   * Flushes the encoder.
   *
   * @return  position after the last byte
   */
  public int flush() {
    for (int i = 0; i < 5; ++i)
      shiftLow();
    return position;
  }

  /**
   * Writes the output buffer to the stream.
   */
  public void writeTo(OutputStream out) throws IOException {
    out.write(buffer, 0, position);
  }

  private void shiftLow() {
    int carry = (int)(low >>> 32);

    if (carry != 0 || low < (0xffL << 24)) {
      int temp = cache;
      do {
        buffer[position++] = (byte)(temp + carry);
        temp = 0xff;
      } while (--cacheSize != 0);

      cache = (byte)(low >>> 24);
    }

    ++cacheSize;
    low = (low & 0x00ffffffL) << 8;
  }

  public void encodeBit(short[] probs, int index, int symbol) {
    short prob = probs[index];
    int bound = (range >>> 11) * prob;

    if (symbol == 0) {
      range = bound;
      probs[index] = (short)(prob +
          ((2048 - prob) >>> 5));
    } else {
      low += bound & 0xffffffffL;
      range -= bound;
      probs[index] = (short)(prob - ((prob) >>> 5));
    }

    if ((range & 0xff000000) == 0) {
      range <<= 8;
      shiftLow();
    }
  }

  public static int toPriceIndex(int index) {
    return index << 4;
  }



  public void encodeBitTree(short[] probs, int symbol) {
    int index = 1;
    int bitIndexMask = probs.length;

    do {
      bitIndexMask >>>= 1;
      int bit = symbol & bitIndexMask;

      encodeBit(probs, index, bit);

      index <<= 1;
      if (bit != 0)
        index |= 1;
    } while (bitIndexMask != 1);
  }

  public static int getBitTreePrice(short[] probs, int symbol) {
    int price = 0;
    int index = symbol | probs.length;

    do {
      int bit = index & 1;
      index >>>= 1;
      price += getPrice(probs[index], bit);
    } while (index != 1);

    return price;
  }

  public void encodeReverseBitTree(short[] probs, int symbol) {
    int index = 1;
    int remaining = symbol | probs.length;

    do {
      int bit = remaining & 1;
      remaining >>>= 1;

      encodeBit(probs, index, bit);

      index = (index << 1) | bit;
    } while (remaining != 1);
  }

  public static int getReverseBitTreePrice(short[] probs, int symbol) {
    int price = 0;
    int index = 1;
    int remaining = symbol | probs.length;

    do {
      int bit = remaining & 1;
      remaining >>>= 1;
      price += getPrice(probs[index], bit);
      index = (index << 1) | bit;
    } while (remaining != 1);

    return price;
  }

  public void encodeDirectBits(int symbol, int bitCount) {
    do {
      range >>>= 1;
      low += range & (0 - ((symbol >>> --bitCount) & 1));

      if ((range & 0xff000000) == 0) {
        range <<= 8;
        shiftLow();
      }
    } while (bitCount != 0);
  }

  public static int getPrice(int prob, int symbol) {
    assert symbol == 0 || symbol == 1;
    return priceTable[(prob ^ (-symbol & 0x7ff)) >>>
        4];
  }

}
