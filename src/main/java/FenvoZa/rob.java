package FenvoZa;

/** A cursor over rows: attach, more results, next, position, close, columns, values, count. */
public interface rob {
    void a(CursorContext context);

    boolean h() throws Exception;

    boolean i() throws Exception;

    boolean c(int row) throws Exception;

    void j() throws Exception;

    vmb[] k() throws Exception;

    Object d(int column) throws Exception;

    Object a(int row, int column) throws Exception;

    int l();

    int m() throws Exception;
}
