package FenvoZa;

import java.util.List;

class ColumnCursor implements rob {

    private List<String> names;
    private List<ide> values;
    private int index = -1;
    private vmb[] metadata;

    public ColumnCursor(List<String> names, List<ide> values, vmb[] metadata){
        this.names = names;
        this.values = values;
        this.metadata = metadata;
    }

    @Override
    public void a(CursorContext h) {

    }

    @Override
    public boolean h() throws Exception {
        return false;
    }

    @Override
    public boolean i() throws Exception {
        if (index + 1 >= values.size()) { return false; }
        index++;
        return true;
    }

    @Override
    public boolean c(int row) throws Exception {
        if (row == -1) {
            index = -1;
            return true;
        }
        return false;
    }

    @Override
    public void j() throws Exception {
        names = null;
        values = null;
    }

    @Override
    public vmb[] k() throws Exception {
        return metadata;
    }

    @Override
    public Object d(int col) throws Exception {
        if (index < 0 || index >= values.size()) {
            return null;
        }

        if (col == 0) {
            return values.get(index);
        } else {
            String name = names.get(index);
            return new oie(name, 12, false);
        }
    }

    @Override
    public Object a(int row, int col) throws Exception {
        int current = index;
        index = row;
        try {
            return d(col);
        } finally {
            index = current;
        }
    }


    @Override
    public int l() {
        return metadata.length;
    }

    @Override
    public int m() throws Exception {
        return 0;
    }
}
