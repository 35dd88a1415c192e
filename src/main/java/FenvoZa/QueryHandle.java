package FenvoZa;

/** A query being run, with its attributes (such as IsActivitiesProbeQuery). */
public interface QueryHandle {
    PropertyBag getAttributes();
}
