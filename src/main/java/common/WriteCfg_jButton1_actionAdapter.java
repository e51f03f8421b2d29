package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WriteCfg_jButton1_actionAdapter implements ActionListener {
    WriteCfg adaptee;

    WriteCfg_jButton1_actionAdapter(WriteCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
