/*
 * Panel that shows the configuration-file directory in a read-only field and lets the user choose
 * a new one with a directory chooser.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Directories extends JPanel{
JPanel cfgPane = new JPanel();
JButton getCfgButton = new JButton("Get");
/**
 * Starts from the directory current at construction time; afterwards it changes only through the
 * Get button.
 */
JTextField cfgText = new JTextField(Stm.dirForCfgFiles);
JLabel cfgLabel = new JLabel("Configuration files directory");

public Directories() {
  setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
  add(Box.createVerticalStrut(10));
  cfgPane.setLayout(new FlowLayout(FlowLayout.CENTER));
  add(cfgLabel);
  cfgText.setColumns(30);
  cfgText.setEditable(false);
  cfgPane.add(cfgText);
  cfgPane.add(getCfgButton);
  getCfgButton.addActionListener(
  new Directories_getCfgButton_actionAdapter(this));
  add(cfgPane);
}

//-----------------------------------------------------------------------+
class Directories_getCfgButton_actionAdapter implements ActionListener {

  Directories dir;

  Directories_getCfgButton_actionAdapter(Directories _dir) {
    dir = _dir;
  }

  /**
   * Opens the chooser on the current directory, which is also preselected. On approval the
   * canonical path becomes both the shown text and Stm.dirForCfgFiles, and Stm.lastAbsolutePath
   * becomes that directory followed by a separator and ".". If getCanonicalPath throws, none of
   * the three is changed.
   */
  public void actionPerformed(ActionEvent e) {
    int returnVal;
    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    File cfgDir = new File(Stm.dirForCfgFiles);
    fc.setCurrentDirectory(cfgDir);
    fc.setAcceptAllFileFilterUsed(false);
    fc.setSelectedFile(cfgDir);
    returnVal = fc.showDialog(dir,"Get");
    if( returnVal == JFileChooser.APPROVE_OPTION) {
      try {
        cfgText.setText(fc.getSelectedFile().getCanonicalPath());
        Stm.dirForCfgFiles = cfgText.getText();
        Stm.lastAbsolutePath = Stm.dirForCfgFiles +
          File.separatorChar + ".";
      } catch (IOException e1) {
      }
    }
  }
}

}
