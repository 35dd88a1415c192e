package FenvoZa;

/**
 * Base of the static block routines.
 */
public abstract class BaseCipher {
}
