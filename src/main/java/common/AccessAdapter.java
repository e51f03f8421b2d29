/*
 * Sets the main frame title from the action command, upgraded to the highest access label that
 * applies and suffixed when a backup configuration is loaded.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AccessAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        String st = e.getActionCommand();
        // The checks run in order and later matches overwrite earlier ones: ignorePass beats
        // admin, and admin beats full access. An empty command is left unchanged.
        if (st.length() > 0) {
            if (Stm.writeAccess) {
                st = "Full Access";
            }
            // The admin password is read little-endian from bytes 4020 and 4021, and a zero
            // password never grants admin.
            if ((Stm.password == (Stm.B2I(Stm.cfgMem[4020]) + 256 * Stm.B2I(Stm.cfgMem[4021]))) & (Stm.password != 0)) {
                st = "Admin Access";
            }
            if (Stm.ignorePass) {
                st = "Northwind Access";
            }
        }
        String ss = "";
        if (Stm.backupCfg) {
            ss = " BACKUP configuration";
        }
        Stm.mainFrame.setTitle("Control Panel  " + st + ss);
    }
}
