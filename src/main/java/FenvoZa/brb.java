package FenvoZa;

/** SqlNode's interface under a short name (an expression node). */
public interface brb extends asb {
}
