/*
 * Builds a timestamp value from seven integer arguments: year, month, day, hour, minute, second
 * and millisecond. Each argument is converted first, then all are range-checked. Any failure
 * raises a function error naming the bad part.
 */
package FenvoZa;

import java.sql.Types;

public class DateTimeFromPartsFunction
  extends SqlFunction
{
  public DateTimeFromPartsFunction()
  {
    super("DATETIMEFROMPARTS", Types.TIMESTAMP, 7, 7);
  }
  
  @Override
  public Object evaluate(EvaluationContext evaluator, Object[] args)
    throws Exception
  {
    checkArguments(args);
    
    // Each part gets its own try block so a conversion failure reports which part was bad; the
    // underlying exception is not kept.
    int year = 0;
    try
    {
      year = Converters.toInt(args[0], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Year is not a valid value."), new Object[0]);
    }
    int month = 0;
    try
    {
      month = Converters.toInt(args[1], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Month is not a valid value."), new Object[0]);
    }
    int day = 0;
    try
    {
      day = Converters.toInt(args[2], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Day is not a valid value."), new Object[0]);
    }
    int hour = 0;
    try
    {
      hour = Converters.toInt(args[3], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Hour is not a valid value."), new Object[0]);
    }
    int minute = 0;
    try
    {
      minute = Converters.toInt(args[4], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Minutes is not a valid value."), new Object[0]);
    }
    int second = 0;
    try
    {
      second = Converters.toInt(args[5], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Seconds is not a valid value."), new Object[0]);
    }
    int millisecond = 0;
    try
    {
      millisecond = Converters.toInt(args[6], 0);
    }
    catch (Exception e)
    {
      throw FunctionErrors.create("Function", FunctionErrors.message("Milliseconds are not a valid value."), new Object[0]);
    }
    // Range checks run only after all seven conversions, so with month 13 and an unconvertible
    // day, the day conversion error is reported rather than the month range error. Year has a
    // lower bound of zero and no upper bound.
    if (year < 0) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Year is not a valid value."), new Object[0]);
    }
    if ((month < 1) || (month > 12)) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Month is not a valid value."), new Object[0]);
    }
    // Day is checked against 1 to 31 alone, independent of month, so a day of 31 passes here with
    // month 2.
    if ((day < 1) || (day > 31)) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Day is not a valid value."), new Object[0]);
    }
    if ((hour < 0) || (hour > 23)) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Hour is not a valid value."), new Object[0]);
    }
    if ((minute < 0) || (minute > 59)) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Minutes is not a valid value."), new Object[0]);
    }
    if ((second < 0) || (second > 59)) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Seconds is not a valid value."), new Object[0]);
    }
    // Milliseconds must fall in 0 to 999, so 1000 is rejected rather than carried into seconds.
    if ((millisecond < 0) || (millisecond > 999)) {
      throw FunctionErrors.create("Function", FunctionErrors.message("Milliseconds are not a valid value."), new Object[0]);
    }
    // The parts are passed in the same order they were read from the arguments.
    return new DateTimeValue(year, month, day, hour, minute, second, millisecond);
  }
}
