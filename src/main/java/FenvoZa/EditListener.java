package FenvoZa;

/** Told which row of a property grid is being edited, whether it can be, and its description. */
interface EditListener {
    void selectionChanged(boolean editable, String description);
}
