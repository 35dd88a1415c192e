package FenvoZa;

public class TaggedValue extends TaggedCons {
    public TaggedValue(Object obj1, Object obj2) {
	super(obj1, obj2, 8);
	this.setFlags(192);
    }
}
