package FenvoZa;

/** The options a RewriteRule runs under (opaque: the rules read none of them). */
public interface RuleConfig {
}
