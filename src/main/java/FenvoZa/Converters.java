package FenvoZa;

/** The shared helpers of Settings under another name. */
public class Converters extends Settings {
}
