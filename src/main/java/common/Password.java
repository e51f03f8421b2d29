/*
 * Shows a column of buttons that open separate dialogs for entering a password, changing passwords
 * or setting the SNMP write community. start() sets which buttons are visible from the global
 * flags Stm.snmpMode and Stm.backupCfg, so visibility reflects those flags only as of the last
 * call. Each handler schedules the dialog's createAndShowGUI with SwingUtilities.invokeLater
 * instead of building it directly.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Password extends JPanel implements ConfigurationStart {
    private JButton enterPassword;
    private JButton changePassword;
    private JButton snmpCommunity;
    private JPanel buttonPane = new JPanel();

    public Password() {
        // A centred FlowLayout keeps the vertical button column at its preferred size instead of
        // stretching it across the panel.
        setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

        enterPassword= new JButton("Enter Password");
        enterPassword.addActionListener(new EnterPassword_actionAdapter());

        buttonPane.add(enterPassword);


        changePassword = new JButton("Change Passwords");
        changePassword.addActionListener(new ChangePassword_actionAdapter());
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(changePassword);
        add(buttonPane);

        snmpCommunity = new JButton("Set SNMP write community");
        snmpCommunity.addActionListener(new SNMPcommunity_actionAdapter());
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(snmpCommunity);
        add(buttonPane);
    }

    public void start() {
        // The SNMP button appears only in SNMP mode, and the change-passwords button is hidden
        // while Stm.backupCfg is set.
        snmpCommunity.setVisible(Stm.snmpMode);
        changePassword.setVisible(!Stm.backupCfg);
    }


    class EnterPassword_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // invokeLater queues the dialog creation on the event thread, so it runs only after
            // this click handler has returned.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    EnterPassword.createAndShowGUI();
                }
            });
        }
    }

    class ChangePassword_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ChangePasswords.createAndShowGUI();
                }
            });
        }
    }

    class SNMPcommunity_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SNMPcommunity.createAndShowGUI();
                }
            });
        }
    }

}
