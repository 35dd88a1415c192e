package FenvoZa;

/** The shared settings under the name GetDeletedPolicy uses. */
public class SettingsStore extends SharedState {
}
