/*
 * Receives a text message, or received data with three strings and flags.
 */
package FenvoZa;

interface DataListener {
    void onMessage(String string);

    void onData(byte[] data, String first, String second,
            String third, boolean[] flags);
}
