package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A tree element: attributes and child nodes. */
class ElementNode extends AttributedNode {
    private List<NodeBase> children = new ArrayList<>();

    public List<NodeBase> getChildren() {
        return children;
    }

    public void addChild(NodeBase child) {
        children.add(child);
    }

    public void copyAttributes(AttributedNode from) {
        attributes.putAll(from.attributes);
    }

    @Override
    public Object clone() {
        ElementNode copy = (ElementNode) super.clone();
        copy.children = new ArrayList<>();
        copy.attributes = new HashMap<>(attributes);
        for (NodeBase child : children) {
            copy.addChild((NodeBase) child.clone());
        }
        return copy;
    }
}
