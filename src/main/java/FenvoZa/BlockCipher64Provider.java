package FenvoZa;

public class BlockCipher64Provider extends cbb {

    public BlockCipher64Provider() {
        this.i = new vza[]{
                new vza(128, 128, 0)
            };
        this.h = new vza[]{
                new vza(64, 2147483615, 32)
            };
        this.d_2 = 64;
        this.e = 64;
        this.c = 128;
        this.j = 1;
        this.k = 1;
    }

    @Override
    public void a() throws cma {
        this.c(bma.a(this.c / 8));
    }

    @Override
    public void b() throws cma {
        this.b(bma.a(this.d_2 / 8));
    }

    @Override
    public lsa b(byte[] iv, byte[] key)
    throws cma {
        return new jh(
            iv, key, this.j, this.k, this.d_2 / 8, this.e);
    }

    @Override
    public lsa a(byte[] iv, byte[] key)
    throws cma {
        return new kh(iv, key, this.j, this.k, this.d_2 / 8, this.e);
    }
}
