/*
 * A callback that is handed a total length as a long.
 */
package FenvoZa;

public interface ProgressListener {
   void onTotalLength(long length);
}
