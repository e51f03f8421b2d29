/*
 * On an "OK" result, restores the configuration send button's background to
 * Stm.deviceCfg.sendColor.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupCfg_PostSend_Adapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        String st = e.getActionCommand();
        if (st == "OK") {
            Stm.deviceCfg.send.setBackground(Stm.deviceCfg.sendColor);
        }
    }
}
