package FenvoZa;

/** The description of a request whose string properties a StringResolver expands. */
public interface RequestDescriptor {
  String getName();
}
