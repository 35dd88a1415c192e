package FenvoZa;

public class DriverException extends HttpException {
    private Object tag;

    public Object getTag() {
        return this.tag;
    }

    public DriverException withTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
