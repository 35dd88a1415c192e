package FenvoZa;

/** NodeTransform under the name of the ISNULL rewrite: b tells whether a applies to the node. */
public interface vfc {
    asb a(brb node) throws Exception;

    boolean b(brb node);
}
