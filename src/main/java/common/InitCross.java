/*
 * Rebuilds the configuration view after ClearCfg.run: cfgMem[3906] picks the STM-1 or PDH-E3 view,
 * which loads Stm.cfgMem and takes interface names from description slot 0. It then shows the view
 * in a new frame and restarts every ConfigurationStart panel so they read the new Stm.deviceCfg.
 */
package common;

import java.beans.PropertyVetoException;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Queued after every read of a description file: builds the configuration view of the type in
 * cfgMem[3906] from Stm.cfgMem, names its interfaces and refreshes the Control Panel pages.
 */
public class InitCross implements Runnable {

    public void run() {
        ClearCfg.run();
        String type;
        JTable ifTable;
        switch (Stm.cfgMem[3906]) {
            case 0x09:
            // 0x0b is the only type that passes true, the LAN variant, to StmE1Cross.
            case 0x0b:
                type = Stm.cfgMem[3906] == 0x09 ? "STM1_63xE1" : "STM1_16xE1+LAN";
                Stm.deviceCfg = new StmE1Cross(Stm.cfgMem[3906] == 0x0b);
                ifTable = ((StmCross) Stm.deviceCfg).tables[0];
                break;
            case 0x0c:
                type = "PDH-E3";
                Stm.deviceCfg = new PdhCross();
                ifTable = ((PdhCross) Stm.deviceCfg).table;
                break;
            // An unknown type returns after ClearCfg has run, so no view is shown and the panels
            // are not restarted.
            default:
                JOptionPane.showMessageDialog(new JFrame(),
                        "Unknown device type " + Stm.B2I(Stm.cfgMem[3906]) + ", no configuration view");
                return;
        }
        // Loading and naming run with StmCross.listenTable off, and it is turned back on before
        // the frame is shown.
        StmCross.listenTable = false;
        Stm.deviceCfg.loadCfg();
        // Index N of the first slot names interface row N.
        for (int i = 0; i < Stm.descriptions.list[0].size(); i++) {
            int row = Stm.descriptions.getIndex(0, i);
            // An index below 0 or past the table's last row is skipped.
            if (row >= 0 && row < ifTable.getRowCount())
                ifTable.setValueAt(Stm.descriptions.getName(0, i), row, StmCross.colIFtype);
        }
        StmCross.listenTable = true;

        Stm.crossFrame = new JInternalFrame(type, true, false, true, true);
        Stm.crossFrame.setFrameIcon(null);
        Stm.deviceCfg.setOpaque(true);
        Stm.crossFrame.setContentPane(Stm.deviceCfg);
        Stm.crossFrame.pack();
        // With the default size the frame is centred, clamped at 0: an 800-wide desktop and a
        // 1000-wide frame give x = -100, so x = 0.
        if (Stm.defaultSize)
            Stm.crossFrame.setLocation(Math.max(0, (Stm.desktopFrameSize.width - Stm.crossFrame.getWidth()) / 2),
                    Math.max(0, (Stm.desktopFrameSize.height - Stm.crossFrame.getHeight()) / 2));
        Stm.desktopPane.add(Stm.crossFrame);
        Stm.crossFrame.setVisible(true);
        // A veto leaves the frame shown but not selected.
        try {
            Stm.crossFrame.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        for (int i = 0; i < Stm.panels.length; i++)
            if (Stm.panels[i] instanceof ConfigurationStart) ((ConfigurationStart) Stm.panels[i]).start();
    }
}
