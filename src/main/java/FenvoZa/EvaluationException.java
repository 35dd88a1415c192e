package FenvoZa;

/**
 * An exception that is thrown when there is a problem evaluating an expression.
 */
public class EvaluationException extends Exception
{
  private int position;

   /**
    * Create a new instance
    *
    * @param position the position of the error
    * @param description the description of the error
    */
  public EvaluationException(int position, String description)
  {
    super(description);
    this.position = position;
  }

  /**
   * Construct a new instance of this exception, making a note of
   * the underlying cause of the error.
   *
   * @param position the position of the error
   * @param description a description of the error
   * @param exception the underlying exception
   */
  public EvaluationException(int position, String description,
                             Throwable exception)
  {
    super(description, exception);
    this.position = position;
  }

  /**
   * Get the position of the error
   *
   * @return the character position
   */
  public int getPosition()
  {
    return position;
  }

  /**
   * Set the position of the error
   *
   * @param pos the position
   */
  public void setPosition(int pos)
  {
    this.position = pos;
  }

  /**
   * Get the string form of this exception.
   *
   * @return a descriptive message of the current exception
   */
  @Override
  public String toString()
  {
    return "Evaluation error at position " + position + ": " + getMessage();
  }
}
