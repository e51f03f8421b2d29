/*
 * Gives a button that shows or hides an "Abbreviations" internal frame. The static
 * createAndShowGUI builds that frame from abbreviations.txt and places it on Stm.desktopPane. The
 * frame is static and shared by every instance, so the button does nothing until createAndShowGUI
 * has run.
 */
package common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DisplayTextFile extends JPanel implements ConfigurationStart{
  static JPanel prPanel;
  /**
   * Set only by createAndShowGUI; calling that method again makes a new frame and replaces this
   * reference, and the earlier frame stays on the desktop.
   */
  public static JInternalFrame frame = null;
  private JButton help;
  private JPanel buttonPane = new JPanel();

  public DisplayTextFile()
  {
    super();
    setLayout(new FlowLayout(FlowLayout.CENTER,10,10) );
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

    help = new JButton("Abbreviations ON/OFF");
    help.addActionListener(new TextField_actionAdapter());
    buttonPane.add(help);
    
    add(buttonPane);
  }

  /**
   * Nothing to do when started; the panel is complete once constructed.
   */
  @Override
public void start() {
  }
  public static void createAndShowGUI() {
    // The text area is read-only and uses a 12-point plain font with a 5-pixel margin on every
    // side.
    JTextArea textArea = new JTextArea();
    Font textAreaFont = new Font( null, Font.PLAIN, 12 );
    textArea.setFont(textAreaFont);
    int textAreaMargin = 5;
    textArea.setMargin(new Insets(textAreaMargin,textAreaMargin,textAreaMargin,textAreaMargin));
    
    textArea.setEditable(false);
    textArea.setCursor(null);

    prPanel = new JPanel();
    prPanel.setLayout(new BorderLayout());
    prPanel.add( new JScrollPane( textArea ),
        BorderLayout.CENTER );
    prPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    // The file name is relative, so it is looked up in the process's working directory. If it is
    // missing, the stack trace is printed and the frame is still shown, with an empty text area.
    File openAs = new File("abbreviations.txt");
    try (FileReader in = new FileReader(openAs)) {
        textArea.read(in, openAs.toString());
    } catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
    } catch (IOException ioe) {
        ioe.printStackTrace();
    }
    // The frame is placed at the top-left of the desktop and made visible at once, so the first
    // button press hides it.
    frame = new JInternalFrame("Abbreviations");
    frame.setContentPane(prPanel);
    frame.setFrameIcon(null);
    frame.pack();
    frame.setLocation(0, 0);
    Stm.desktopPane.add(frame);
    frame.setVisible(true);
  }
//-----------------------------------------------------------------------+
  class TextField_actionAdapter implements ActionListener {

    /**
     * Flips visibility of the shared frame; the null check covers presses made before the frame
     * exists.
     */
    public void actionPerformed(ActionEvent e) {
        if (frame != null)
            frame.setVisible(!frame.isVisible());
    }
  }
}
