package FenvoZa;

/** The text helpers under the name some files call; the members live in PlatformUtils. */
public class TextUtils extends PlatformUtils {
}
