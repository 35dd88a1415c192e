package FenvoZa;

/** The converter of number literals: the invariant one, with no session settings. */
public class NumberConverter extends TypeConverter {
}
