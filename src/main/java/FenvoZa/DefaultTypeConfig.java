package FenvoZa;

/**
 * Default type config.
 */
class DefaultTypeConfig extends BasePacket {

    /**
     * constructor - creates the types config with its tag.
     */
    public DefaultTypeConfig() {
        super();

        // set the tag
        setTag(7);
    }
}
