/*
 * Offers a single Write Configuration button that saves Stm.cfgMem to an .mcf file chosen by the
 * user. The button starts disabled and is switched on or off through the static allowSending. A
 * click first applies the device settings and then opens a save dialog. It stamps Stm.version into
 * the memory, refreshes the checksum and writes the first 3968 bytes.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WriteCfg extends JPanel {
  /**
   * Static, so every WriteCfg shares this one button, and allowSending can reach it without an
   * instance.
   */
  static JButton writeButton = new JButton();
  private JPanel buttonPane = new JPanel();
  JFileChooser fc;
  JFileChooser fc2;

  public WriteCfg() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  private void jbInit() throws Exception {
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
    writeButton.setText("Write Configuration");
    writeButton.addActionListener(new WriteCfg_writeButton_actionAdapter(this));
    buttonPane.add(writeButton);
    buttonPane.add(Box.createVerticalStrut(30));
    writeButton.setEnabled(false);
    this.add(buttonPane);
  }

  public void writeButton_actionPerformed(ActionEvent e) {
    Stm.deviceCfg.applyButton_actionPerformed();

    if (fc == null) fc = new JFileChooser();

    File chosenFile = new File(Stm.lastAbsolutePath);
    fc.setCurrentDirectory(chosenFile);
    fc.addChoosableFileFilter(new MuxFilter());
    fc.setAcceptAllFileFilterUsed(false);
    fc.setSelectedFile(chosenFile);
    int returnVal = fc.showSaveDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      chosenFile = fc.getSelectedFile();
      String filePathCfg = chosenFile.getName();
      // Any extension the user typed is replaced with .mcf: "site.cfg" becomes "site", and then
      // "<dir>/site.mcf".
      int dot = filePathCfg.lastIndexOf(".");
      if (dot != -1) filePathCfg = filePathCfg.substring(0, dot);
      String path = chosenFile.getParent();
      if (!path.endsWith(String.valueOf(File.separatorChar))) path = path.concat(String.valueOf(File.separatorChar));
      filePathCfg = path.concat(filePathCfg);
      filePathCfg = filePathCfg.concat(".mcf");
      Stm.lastAbsolutePath = filePathCfg;

      // The version is stored low byte first at 3908 and high byte at 3909. putChecksum runs after
      // that, so it sees the new version bytes.
      Stm.cfgMem[3908] = (byte)(Stm.version & 255);
      Stm.cfgMem[3908 + 1] = (byte)(Stm.version >> 8 & 255);
      Stm.putChecksum();
      try (FileOutputStream stream = new FileOutputStream(filePathCfg)) {
        DataOutputStream out = new DataOutputStream(stream);
        out.write(Stm.cfgMem, 0, 3968);
        out.flush();
        out.close();
      }
      catch (IOException IOE) {
        System.out.println(IOE);
        JOptionPane.showMessageDialog(this, "Configuration was not saved: " + IOE.getMessage());
      }
      // Clears the selection so that the next dialog starts again from Stm.lastAbsolutePath.
      fc.setSelectedFile(null);
    }
    else {
      System.out.println("Save command cancelled by user.");
    }
  }

  public static void allowSending(boolean arg) {
    writeButton.setEnabled(arg);
  }
}
