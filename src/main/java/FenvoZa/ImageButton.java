/*
 * Draws a Swing button over a scaled background image with centered white text, and paints a plain
 * button when the image is missing or has no size; focus changes trigger a repaint.
 */
package FenvoZa;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

class ImageButton extends JButton {

  private Image backgroundImage;

  public ImageButton(String label, Image backgroundImage) {
    super(label);

    this.backgroundImage = backgroundImage;

    super.addFocusListener(new FocusAdapter() {

          public void focusGained(FocusEvent e) {
            ImageButton.this.repaint();
          }

          public void focusLost(FocusEvent e) {
            ImageButton.this.repaint();
          }
        });
  }

  protected void paintComponent(Graphics g) {
    // A null image, or one whose width or height is unknown or zero, keeps the default look.
    if (isEmpty(backgroundImage)) {

      super.paintComponent(g);

      return;
    }

    // Works on a copy of the graphics so the clip and hints stay off the caller's context; the
    // copy is disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    int width = getWidth();

    int height = getHeight();

    // Leaves a one-pixel margin, so a 100x30 button draws the image at 98x28.
    int iwidth = width - 2;

    int iheight = height - 2;

    g2.setClip(new RoundRectangle2D.Float(1, 0, iwidth, iheight, 4, 4));

    g2.drawImage(backgroundImage, 1, 1, iwidth, iheight, this);

    super.paintComponent(g2);

    g2.setColor(Color.WHITE);

    FontMetrics fm = g.getFontMetrics();

    int stringWidth = fm.stringWidth(super.getText());

    int fontHeight = fm.getHeight();

    // Centers the text: width 100 and text width 40 give startX 30.
    int startX = (width - stringWidth) / 2;

    int startY = (height + fontHeight / 2) / 2 - 1;

    g2.drawString(super.getText(), startX, startY);

    setContentAreaFilled(false);

    setOpaque(false);

    setBorder((new JButton()).getBorder());

    g2.dispose();
  }

  private boolean isEmpty(Image image) {
    if (image == null) {

      return true;
    }

    return image.getWidth(null) <= 0 || image.getHeight(null) <= 0;
  }
}
