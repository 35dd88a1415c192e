package FenvoZa;

/** Defaults under its other name (EMPTY_BYTES). */
final class Constants extends Defaults {
   private Constants() {
      super(null);
   }
}
