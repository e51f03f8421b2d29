/*
 * Runs when a transfer finishes, and on an OK status restores the send button of Stm.deviceCfg to
 * its saved colour.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PostSend_Adapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String st = e.getActionCommand();
            if (st == "OK") {
                Stm.deviceCfg.send.setBackground(Stm.deviceCfg.sendColor);
            }
        }
    }
