package FenvoZa;

public class rse extends HttpException {
}
