/*
 * ProtocolException subtype carrying a code and message, optionally with a causing throwable.
 */
package FenvoZa;

class ProtocolFaultException extends ProtocolException {

    ProtocolFaultException(int code, String message) {
        super(code, message);
    }

    ProtocolFaultException(Throwable source, int code, String message) {
        super(source, code, message);
    }
}
