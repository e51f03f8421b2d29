/*
 * Builds a fresh configuration image for one of three device types, or sends a fixed restart
 * command. The create handler runs ClearCfg and clears Stm.uploaded. It then fills bytes 0..2111
 * of the shared Stm.cfgMem with 0x20 and zeroes 2112..4095. Next it writes the bytes for the
 * selected type near offset 3904, and finally enables cross sending and reloads the descriptions.
 * The restart handler passes a SendCommand to ProgressBar.go with no follow-up listener.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.NumberFormatter;

public class NewDevice extends JPanel implements ConfigurationStart {
    JButton newButton = new JButton();

    JButton resetButton = new JButton();
    JRadioButton stmE1 = new JRadioButton("STM1_63xE1");
    JRadioButton stmE1LAN = new JRadioButton("STM1_16xE1+LAN");
    JRadioButton pdh = new JRadioButton("PDH-E3");
    ButtonGroup group = new ButtonGroup();

    NumberFormatter portsFormatter;

    public NewDevice(){
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        newButton.setText("Create new device");
        newButton.addActionListener(new NewDevice_newButton_actionAdapter());
        resetButton.setText("Restart device");
        resetButton.addActionListener(new NewDevice_resetButton_actionAdapter());
        // Preselecting STM1_63xE1 inside a ButtonGroup means one button is always selected, so the
        // create handler always writes exactly one of its three type blocks.
        stmE1.setSelected(true);
        group.add(stmE1);
        group.add(stmE1LAN);
        group.add(pdh);
        add(Box.createVerticalStrut(6));
        add(stmE1);
        add(stmE1LAN);
        add(pdh);
        add(Box.createVerticalStrut(16));
        add(newButton);
        add(Box.createVerticalStrut(60));
        add(resetButton);
        add(Box.createVerticalStrut(6));
    }

    public void start(){
    }

    class NewDevice_newButton_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            ClearCfg.run();
            Stm.uploaded = false;
            // clear cfg
            for (int i=0; i<2112; i++){
                // Both loops together touch indices 0..4095, so Stm.cfgMem must hold at least 4096
                // bytes or this handler throws ArrayIndexOutOfBoundsException.
                Stm.cfgMem[i] = 0x20;
            }
            // zero the rest of the image
            for (int i=2112; i<4096; i++){
                Stm.cfgMem[i] = 0x0;
            }
            // All three branches write the same values at 3904, 3905, 3907, 3910 and 3911. They
            // differ only at 3906 (0x09, 0x0b, 0x0c) and at 3912 (0x3f for both STM types, 0x10
            // for PDH), and STM1_16xE1+LAN also sets 2368..2369.
            if (stmE1.isSelected()) {
                Stm.cfgMem[3904]=0x01;
                Stm.cfgMem[3905]=0x03;
                Stm.cfgMem[3906]=0x09;
                Stm.cfgMem[3907]=0x00;
                Stm.cfgMem[3910]=0x01;
                Stm.cfgMem[3911]=0x0;
                Stm.cfgMem[3912]=0x3f;

            } else if (stmE1LAN.isSelected()) {
                Stm.cfgMem[3904]=0x01;
                Stm.cfgMem[3905]=0x03;
                Stm.cfgMem[3906]=0x0b;
                Stm.cfgMem[3907]=0x00;
                Stm.cfgMem[3910]=0x01;
                Stm.cfgMem[3911]=0x0;
                Stm.cfgMem[3912]=0x3f;
                Stm.cfgMem[2368]=0x0;
                Stm.cfgMem[2369]=0x2e;
            } else if (pdh.isSelected()) {
                Stm.cfgMem[3904]=0x01;
                Stm.cfgMem[3905]=0x03;
                Stm.cfgMem[3906]=0x0c;
                Stm.cfgMem[3907]=0x00;
                Stm.cfgMem[3910]=0x01;
                Stm.cfgMem[3911]=0x0;
                Stm.cfgMem[3912]=0x10;
            }

            Stm.allowSendingCross(true);
            Stm.descriptions.readFromFile("","", true);
        }
    }

    class NewDevice_resetButton_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The command string is sent as a one-element array, and the null listener means
            // ProgressBar.finalAction fires no follow-up action when the command ends.
            ProgressBar.go(new SendCommand(new String[] {"590174070559042500000000"}, false, true, true), null);
        }
    }
}
