/*
 * Progress callbacks. canceled is a one-element array that a listener may set.
 */
package FenvoZa;

public interface SignatureListener
{
  public void notifyStatus(int progress, String phase);
  
  public void notifyMessage(String message);
  
  public void notifyProgress(long loc, int progress, int of, boolean canceled[]);
}
