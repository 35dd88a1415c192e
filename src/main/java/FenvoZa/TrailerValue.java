package FenvoZa;

/** A SEQUENCE member (see PrimitiveField). */
class TrailerValue extends PrimitiveField
{
}
