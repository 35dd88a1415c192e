package FenvoZa;

/** Thread counts with a meaning: DEFAULT (the engine decides) and DESCRIBE (a statement described, not run). */
public class ThreadMode {
    public static final int DEFAULT = -1, DESCRIBE = -2;

    public static boolean isDefault(int threads) {
        return threads == DEFAULT;
    }

    public static boolean isSpecial(int threads) {
        return threads == DESCRIBE;
    }
}
