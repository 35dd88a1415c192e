package FenvoZa;

public class cma extends CryptoException {

    public cma(String message) {
        super(message);
    }
}
