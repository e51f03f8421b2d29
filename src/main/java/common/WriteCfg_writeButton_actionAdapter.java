/*
 * Passes clicks on the write button to writeButton_actionPerformed of the WriteCfg panel given to
 * the constructor.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WriteCfg_writeButton_actionAdapter implements ActionListener {
    WriteCfg adaptee;

    WriteCfg_writeButton_actionAdapter(WriteCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.writeButton_actionPerformed(e);
    }
}
