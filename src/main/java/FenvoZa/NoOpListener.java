/*
 * Implements DataListener with bodies that ignore every message and data callback.
 */
package FenvoZa;

class NoOpListener implements DataListener {
    @Override
    public void onMessage(String string) {
    }

    @Override
    public void onData(byte[] data, String first, String second,
            String third, boolean[] flags) {
    }
}
