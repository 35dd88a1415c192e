/*
 * Builds a Swing window holding the property grid over the Marketo property table, a label below
 * it showing the description of the row being edited, and an image button that closes the window.
 * main opens that window on the event thread.
 */
package FenvoZa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows the connection-property grid over the Marketo properties in a window. Each value committed in the
 * grid is printed as name=value.
 */
public class PropertyGridExample {
    /** The grid with the description of the row being edited and a close button below it. */
    public static JPanel createContent() {
        JLabel help = new JLabel(" ");
        PropertyTable grid = new PropertyTable(new PropertyModel(MarketoPropertyMetadata.instance.getProperties()),
            (name, value) -> System.out.println(name + "=" + value));
        grid.getPropertyModel().setEditListener((editable, description) -> help.setText(description));
        // Paints an 80x24 vertical gradient as the close button's image; dispose releases the
        // graphics context once drawing is done.
        BufferedImage image = new BufferedImage(80, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(60, 120, 200), 0, 24, new Color(20, 60, 140)));
        g.fillRect(0, 0, 80, 24);
        g.dispose();
        ImageButton close = new ImageButton("Close", image);
        // Disposes whatever window holds the button, so the panel works in any frame.
        close.addActionListener(e -> SwingUtilities.getWindowAncestor(close).dispose());
        JPanel south = new JPanel(new BorderLayout());
        south.add(help);
        south.add(close, BorderLayout.EAST);
        JPanel content = new JPanel(new BorderLayout());
        content.add(new JScrollPane(grid));
        content.add(south, BorderLayout.SOUTH);
        return content;
    }

    public static void main(String[] args) {
        // The Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Marketo connection properties");
            frame.setContentPane(createContent());
            frame.setSize(720, 560);
            // DISPOSE_ON_CLOSE releases the frame without calling System.exit.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        });
    }
}
