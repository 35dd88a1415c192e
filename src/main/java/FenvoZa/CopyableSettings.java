package FenvoZa;

/**
 * Base `OperatorSettings` implementation with support for cloning and stable execution indexes.
 *
 * <p>This class adds an execution `index` property and overrides `clone` so copied operator
 * definitions retain the inherited settings and the index assignment.</p>
 */
public class CopyableSettings extends OperatorSettings
{
  private int index = -1;

  /**
   * Assigns a stable execution index for this operator instance.
   *
   * @param index index to assign
   */
  public void setIndex(int index)
  { this.index = index; }

  /**
   * Returns the stable execution index for this operator instance.
   *
   * @return assigned index, or {@code -1} when unset
   */
  public int getIndex()
  { return index; }

  /**
   * Creates a shallow copy of this settings instance with the same configured attributes.
   *
   * @return copied settings instance
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    CopyableSettings s;
    try
    {
      s = (CopyableSettings)this.getClass().newInstance();
    }
    catch (InstantiationException ignore)
    {
      throw new CloneNotSupportedException();
    }
    catch (IllegalAccessException ignore)
    {
      throw new CloneNotSupportedException();
    }
    
    s.setKey(getKey());
    s.setLabel(getLabel());
    s.setSource(getSource());
    s.setTimeSlice(getTimeSlice());
    s.setSliceUnit(getSliceUnit());
    s.setFlags(getFlags());
    s.setPullThrough(getPullThrough());
    s.setProperties(getProperties());
    s.setRuntime(getRuntime());
    s.setScope(getScope());
    s.setOptions(getOptions());
    s.setTimeout(getTimeout());
    s.setTarget(getTarget());
    s.setMode(getMode());
    s.setIndex(getIndex());
    
    return s;
  }
}
