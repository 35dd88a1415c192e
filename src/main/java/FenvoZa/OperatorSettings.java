/*
 * Holds fourteen untyped properties, each with a plain getter and setter and no checks or
 * conversion, so any Object, null included, is stored and returned unchanged. Nothing here reads
 * the values or relates them to each other; their meaning lies with the code that sets and reads
 * them.
 */
package FenvoZa;

/**
 * Operator settings: fourteen properties whose values are kept as given.
 */
public class OperatorSettings
{
  /**
   * Every field stays null until its setter is called. The getters return the stored reference
   * itself, so a mutable value set here is shared with the caller.
   */
  private Object key, label, source, timeSlice, sliceUnit, flags, pullThrough, properties, runtime, scope, options,
      timeout, target, mode;

  public Object getKey()
  { return key; }
  public void setKey(Object key)
  { this.key = key; }

  public Object getLabel()
  { return label; }
  public void setLabel(Object label)
  { this.label = label; }

  public Object getSource()
  { return source; }
  public void setSource(Object source)
  { this.source = source; }

  public Object getTimeSlice()
  { return timeSlice; }
  public void setTimeSlice(Object timeSlice)
  { this.timeSlice = timeSlice; }

  public Object getSliceUnit()
  { return sliceUnit; }
  public void setSliceUnit(Object sliceUnit)
  { this.sliceUnit = sliceUnit; }

  public Object getFlags()
  { return flags; }
  public void setFlags(Object flags)
  { this.flags = flags; }

  public Object getPullThrough()
  { return pullThrough; }
  public void setPullThrough(Object pullThrough)
  { this.pullThrough = pullThrough; }

  public Object getProperties()
  { return properties; }
  public void setProperties(Object properties)
  { this.properties = properties; }

  public Object getRuntime()
  { return runtime; }
  public void setRuntime(Object runtime)
  { this.runtime = runtime; }

  public Object getScope()
  { return scope; }
  public void setScope(Object scope)
  { this.scope = scope; }

  public Object getOptions()
  { return options; }
  public void setOptions(Object options)
  { this.options = options; }

  public Object getTimeout()
  { return timeout; }
  public void setTimeout(Object timeout)
  { this.timeout = timeout; }

  public Object getTarget()
  { return target; }
  public void setTarget(Object target)
  { this.target = target; }

  public Object getMode()
  { return mode; }
  public void setMode(Object mode)
  { this.mode = mode; }
}
