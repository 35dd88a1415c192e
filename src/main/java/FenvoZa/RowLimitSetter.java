package FenvoZa;

/**
 * Option with a fixed value of 2 that writes its code and value.
 */
class RowLimitSetter extends ValueBase
{
  /**
   * Creates the option.
   */
  public RowLimitSetter()
  { value = 2; }

  /** {@inheritDoc} */
  @Override
  public void write(OptionWriter vout) throws WriteException
  { vout.writeOption(code, value); }
}
