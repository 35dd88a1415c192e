package FenvoZa;

/**
 * Represents the slicing strategy assigned to a query plan.
 *
 * <p>The slicing mode holds the slicing strategy together with its IN-list limit: restricted
 * IN-list, evaluative IN-list, ultimate, vertical, TimeSpan, or none.</p>
 */
public class SlicingMode
{
  /**
   * Enumerates the supported slicing strategies.
   */
  public static enum SlicingType
  {
    /** No slicing. */
    None,
    /** Restricted IN-list slicing. */
    RestrictedIn,
    /** Evaluative IN-list slicing. */
    EvaluativeIn,
    Ultimate,
    /** Vertical slicing. */
    Vertical,
    /** TimeSpan-based slicing. */
    TimeSpan,
  }

  /**
   * A mode starts as None with no limit (-1).
   */
  private SlicingType type = SlicingType.None;
  private int limit = -1;

  /**
   * Creates a slicing mode without an explicit limit.
   *
   * @param type slicing strategy
   */
  public SlicingMode(SlicingType type)
  {
    this(type, -1);
  }

  /**
   * Creates a slicing mode with an optional limit.
   *
   * @param type slicing strategy
   * @param limit slicing limit, or {@code -1} when no explicit limit is configured
   */
  public SlicingMode(SlicingType type, int limit)
  {
    // RestrictedIn and Vertical always get a limit of at least 1
    if ((type == SlicingType.RestrictedIn) || (type == SlicingType.Vertical))
    {
      // RestrictedIn and Vertical get a limit of at least 1. Example: 0 or -1 becomes 1.
      this.limit = limit;
      if (this.limit <= 0)
        this.limit = 1;
    }
    else if (type == SlicingType.EvaluativeIn)
    {
      this.limit = limit;
      // An EvaluativeIn limit of 1 makes the mode RestrictedIn. Other types keep -1 and ignore the
      // given limit.
      if (this.limit == 1)
        type = SlicingType.RestrictedIn;
    }
    
    this.type = type;
    
    // validate checks the final type, after any switch to RestrictedIn. An override runs from this
    // constructor before the subclass's own fields are initialised.
    validate(type);
  }
  protected void validate(SlicingType slicingType)
  {
    if (slicingType == SlicingType.TimeSpan)
      throw new RuntimeException("Slicing type cannot be Restriction.TimeSpan in the SlicingMode instance. You need to create an instance of TimeSpanSlicingMode instead.");
  }
  
  /**
   * @return <code>true</code> if there is an active slicing mode, otherwise <code>false</code>;
   */
  public boolean isActive()
  { return type != SlicingType.None; }

  /**
   * @return <code>true</code> if there is an active slicing mode that allows IN-lists to be limited, otherwise <code>false</code>;
   */
  public boolean isRestricting()
  { return (type == SlicingType.RestrictedIn) || (type == SlicingType.EvaluativeIn); }

  /**
   * @return <code>true</code> if there is an evaluative IN-list slicing mode, otherwise <code>false</code>;
   */
  public boolean isEvaluative()
  { return type == SlicingType.EvaluativeIn; }
  
  /**
   * @return <code>true</code> if this is a vertical slicing mode, otherwise <code>false</code>;
   */
  public boolean isVertical()
  { return type == SlicingType.Vertical; }
  
  /**
   * @return the IN-list limit
   */
  public int getLimit()
  { return limit; }

  /** {@inheritDoc} */
  @Override
  public String toString()
  { return "<SlicingMode:" + type + "(" + limit + ")>"; }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object obj)
  { return (obj instanceof SlicingMode) && (((SlicingMode)obj).type == type) && (((SlicingMode)obj).limit == limit); }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  { return type.hashCode() * 31 + limit; }
}
