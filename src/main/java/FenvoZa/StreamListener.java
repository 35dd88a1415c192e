/*
 * Callbacks for a stream's start, each element and its end, each given as raw text.
 */
package FenvoZa;

interface StreamListener {
    void onStreamStart(String raw);

    void onElement(String raw);

    void onStreamEnd(String raw);
}
