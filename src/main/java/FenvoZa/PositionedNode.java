/*
 * Element node carrying a fixed integer position. clone copies it deeply by cloning each child
 * recursively and copying the attributes.
 */
package FenvoZa;

class PositionedNode extends ElementNode {
    private int position;

    public PositionedNode(int position){
        this.position = position;
    }

    @Override
    public Object clone(){
        PositionedNode node = new PositionedNode(position);

        for (NodeBase child : getChildren()) {
            node.addChild((NodeBase) child.clone());
        }

        node.copyAttributes(this);
        return node;
    }

    public int getPosition(){
        return position;
    }
}
