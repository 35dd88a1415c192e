package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A tree element: attributes and child nodes. */
class ehe extends utb {
    private List<ntb> children = new ArrayList<>();

    public List<ntb> q() {
        return children;
    }

    public void a(ntb child) {
        children.add(child);
    }

    public void a(utb from) {
        attributes.putAll(from.attributes);
    }

    @Override
    public Object clone() {
        ehe copy = (ehe) super.clone();
        copy.children = new ArrayList<>();
        copy.attributes = new HashMap<>(attributes);
        for (ntb child : children) {
            copy.a((ntb) child.clone());
        }
        return copy;
    }
}
