/*
 * An interface whose one method hands an implementer an integer state.
 */
package FenvoZa;

public interface ComponentCore
{
  public void setState(int state);
}
