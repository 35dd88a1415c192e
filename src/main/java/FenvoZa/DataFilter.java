package FenvoZa;

/** Changes the data received on a channel before it is handled. */
interface DataFilter {
    byte[] apply(byte[] data);
}
