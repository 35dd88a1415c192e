package FenvoZa;

class DsaList extends ebb {
    public dsa get(int i) {
	return (dsa) a.get(i);
    }
}
