package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.jar.*;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UiJobsTest {
    static { System.setProperty("java.awt.headless", "true"); }

    static int row(PropertyTable t, String name) {
        int r = 0;
        while (!(t.getRowItem(r) instanceof PropertyModel.Property
            && ((PropertyModel.Property) t.getRowItem(r)).name.equals(name)))
            r++;
        return r;
    }

    @Test
    void intCellKeepsDigitsAndEditedValueReadsBack() throws Exception {
        List<String> commits = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            PropertyTable t = new PropertyTable(new PropertyModel(MarketoPropertyMetadata.instance.getProperties()),
                (n, v) -> commits.add(n + "=" + v));
            assertTrue(t.getRowItem(0) instanceof TreeItems.GroupHeader);
            assertFalse(t.getModel().isCellEditable(0, 1));
            int r = row(t, "BatchSize");
            assertTrue(t.editCellAt(r, 1));
            IntegerTextField f = (IntegerTextField) t.getEditorComponent();
            f.setText("");
            for (char c : "12a".toCharArray())
                f.replaceSelection("" + c); // what a typed key does
            f.postActionEvent();
            t.getCellEditor().stopCellEditing();
            assertEquals("12", t.getModel().getValueAt(r, 1));
            assertEquals(List.of("BatchSize=12"), commits);
            GridCellEditor e = (GridCellEditor) t.getDefaultEditor(GridCellEditor.class);
            assertTrue(e.getTableCellEditorComponent(t, "", false, row(t, "FirewallPassword"), 1)
                instanceof RowPasswordField);
            assertEquals(4,
                ((RowComboBox) e.getTableCellEditorComponent(t, "", false, row(t, "FirewallType"), 1)).getItemCount());
        });
    }

    @Test
    void escapeRoundTrips() {
        assertEquals("a\\tb\\\\c", StringEscaper.escape("a\tb\\c"));
        assertEquals("a\tb\\c", StringEscaper.unescape("a\\tb\\\\c"));
        assertEquals("a\\qb", StringEscaper.unescape("a\\qb"));
        assertTrue(StringEscaper.isValidPath("target/a.txt"));
        assertFalse(StringEscaper.isValidPath("a\0b"));
    }

    @Test
    void fileEditorEndsTheTableEdit() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable t = new JTable(new Object[][] {{"a"}}, new Object[] {"Path"});
            ExtendedValueEditor e = new ExtendedValueEditor(0);
            t.setDefaultEditor(Object.class, e);
            assertTrue(t.editCellAt(0, 0));
            e.setText("/tmp/x");
            assertTrue(e.stopCellEditing());
            assertFalse(t.isEditing());
            assertEquals("/tmp/x", t.getValueAt(0, 0));
            assertTrue(t.editCellAt(0, 0));
            e.setText("y");
            e.cancelCellEditing();
            assertFalse(t.isEditing());
            assertEquals("/tmp/x", t.getValueAt(0, 0));
            PropertyTable g = new PropertyTable(new PropertyModel(MarketoPropertyMetadata.instance.getProperties()),
                (n, v) -> { });
            assertTrue(g.editCellAt(row(g, "Logfile"), 1));
            assertTrue(g.getEditorComponent() instanceof ExtendedValueEditor);
            g.getCellEditor().cancelCellEditing();
            assertFalse(g.isEditing());
        });
    }

    @Test
    void printLayoutPrintsOptionsWrapped() {
        String d = "Writes every request and response to the log file given, one line for each message that goes out";
        OptionSet set = new OptionSet().add(new OptionItem(null, "verbose", null, "More output"))
            .add(new OptionItem("l", "log", "file", d)).add(new OptionItem("h", "help", null, "Show help"));
        PrintLayout p = new PrintLayout();
        p.lineSeparator = "\n";
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            p.print("usage: tool", set);
        } finally {
            System.setOut(out);
        }
        String nl = System.lineSeparator();
        assertEquals("usage: tool" + nl + " -h,--help         Show help\n"
            + " -l,--log <file>   Writes every request and response to the log file given, one line for each\n"
            + "                   message that goes out\n    --verbose      More output\n" + nl, buf.toString());
    }

    @Test
    void jarClassLoaderLoadsFromTheJarFirst(@TempDir Path dir) throws Exception {
        Path jar = dir.resolve("x.jar");
        try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(jar));
             InputStream in = OptionItem.class.getResourceAsStream("OptionItem.class")) {
            j.putNextEntry(new JarEntry("FenvoZa/OptionItem.class"));
            in.transferTo(j);
        }
        try (JarClassLoader l = new JarClassLoader(jar.toString(), getClass().getClassLoader())) {
            assertSame(l, l.loadClass("FenvoZa.OptionItem").getClassLoader());
            assertSame(String.class, l.loadClass("java.lang.String"));
            assertThrows(ClassNotFoundException.class, () -> l.loadClass("FenvoZa.NoSuchThing"));
        }
        for (int i = 0; i < 100; i++) // two threads ask for the same class at once
            try (JarClassLoader l = new JarClassLoader(jar.toString(), getClass().getClassLoader())) {
                CyclicBarrier start = new CyclicBarrier(2);
                FutureTask<Class> other = new FutureTask<>(() -> {
                    start.await();
                    return l.loadClass("FenvoZa.OptionItem");
                });
                new Thread(other).start();
                start.await();
                assertSame(l.loadClass("FenvoZa.OptionItem"), other.get());
            }
    }
}
