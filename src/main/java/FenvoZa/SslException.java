package FenvoZa;

class SslException extends ProtocolException {
    /**
     * SslException constructor
     * 
     * @param code Error Code
     * @param msg Error message
     */
    SslException(int code, String msg) {
        super(code, msg);
    }
    /**
     * SslException constructor
     * 
     * @param e Exception instance
     * @param code Error Code
     * @param msg Error message
     */
    SslException(Throwable e, int code, String msg) {
        super(e, code, msg);
    }
}
