/*
 * Keeps a circular output window in which literal bytes and distance/length back-references are
 * expanded at writePos, while readPos marks bytes not yet handed out. Each round runs setLimit,
 * then putByte, copyMatch or readFrom while hasRemaining, then copyOut; flushPending finishes a
 * match the previous limit cut short.
 */
package FenvoZa;

import java.io.DataInputStream;
import java.io.IOException;

public final class SlidingWindow2
{
  private final byte[] window;
  private int readPos = 0;
  private int writePos = 0;
  private int filledSize = 0;
  private int limit = 0;
  private int pendingLength = 0;
  private int pendingDistance = 0;
  
  public SlidingWindow2(int windowSize, byte[] dictionary)
  {
    window = new byte[windowSize];
    if (dictionary != null)
    {
      // Only the dictionary's last windowSize bytes are kept; a 10-byte dictionary with a 4-byte
      // window copies bytes 6 to 9.
      writePos = Math.min(dictionary.length, windowSize);
      filledSize = writePos;
      readPos = writePos;
      System.arraycopy(dictionary, dictionary.length - writePos, window, 0, writePos);
    }
  }
  
  public void reset()
  {
    readPos = 0;
    writePos = 0;
    filledSize = 0;
    limit = 0;
    window[(window.length - 1)] = 0;
  }
  
  public void setLimit(int bytesRead)
  {
    // The limit never passes the array end: with length 8, writePos 6 and bytesRead 5 it becomes
    // 8, not 11.
    if (window.length - writePos <= bytesRead) {
      limit = window.length;
    } else {
      limit = (writePos + bytesRead);
    }
  }
  
  public boolean hasRemaining()
  {
    return writePos < limit;
  }
  
  public boolean hasPending()
  {
    return pendingLength > 0;
  }
  
  public int getWritePos()
  {
    return writePos;
  }
  
  public int getByte(int distance)
  {
    // Distance 0 is the last written byte; positions before index 0 wrap to the end, e.g. window
    // 8, writePos 2, distance 3 gives 6.
    int pos = writePos - distance - 1;
    if (distance >= writePos) {
      pos += window.length;
    }
    return window[pos] & 0xFF;
  }
  
  public void putByte(byte b)
  {
    window[(writePos++)] = b;
    if (filledSize < writePos) {
      filledSize = writePos;
    }
  }
  
  // Copies up to the limit; whatever does not fit is kept for flushPending().
  public void copyMatch(int distance, int length)
    throws IOException
  {
    // Checking against filledSize keeps references inside bytes already written, including those
    // from before a wrap.
    if ((distance < 0) || (distance >= filledSize)) {
      throw new CorruptDataException();
    }
    int left = Math.min(limit - writePos, length);
    pendingLength = (length - left);
    pendingDistance = distance;
    
    int pos = writePos - distance - 1;
    if (distance >= writePos) {
      pos += window.length;
    }
    // Copying one byte at a time lets a match overlap its own output, so distance 0 repeats the
    // last byte length times.
    do
    {
      window[(writePos++)] = window[(pos++)];
      if (pos == window.length) {
        pos = 0;
      }
    } while (--left > 0);
    if (filledSize < writePos) {
      filledSize = writePos;
    }
  }
  
  public void flushPending()
    throws IOException
  {
    if (pendingLength > 0) {
      copyMatch(pendingDistance, pendingLength);
    }
  }
  
  public void readFrom(DataInputStream in, int length)
    throws IOException
  {
    length = Math.min(window.length - writePos, length);
    in.readFully(window, writePos, length);
    writePos += length;
    if (filledSize < writePos) {
      filledSize = writePos;
    }
  }
  
  public int copyOut(byte[] outData, int offset)
  {
    int copied = writePos - readPos;
    // A full window wraps writePos to 0 before readPos is set, so the next round fills the window
    // from the start.
    if (writePos == window.length) {
      writePos = 0;
    }
    System.arraycopy(window, readPos, outData, offset, copied);
    readPos = writePos;
    return copied;
  }
}
