/*
 * Empty abstract InputStream base; concrete subclasses must still implement read().
 */
package FenvoZa;

import java.io.InputStream;

public abstract class AbstractSourceStream extends InputStream
{
}
