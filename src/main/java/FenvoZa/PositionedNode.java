package FenvoZa;

class PositionedNode extends ehe {
    private int position;

    public PositionedNode(int position){
        this.position = position;
    }

    @Override
    public Object clone(){
        PositionedNode node = new PositionedNode(position);

        for (ntb child : q()) {
            node.a((ntb) child.clone());
        }

        node.a((utb) this);
        return node;
    }

    public int getPosition(){
        return position;
    }
}
