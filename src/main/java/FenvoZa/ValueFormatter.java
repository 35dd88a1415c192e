package FenvoZa;

/** Values under another name. */
public class ValueFormatter extends Values {
}
