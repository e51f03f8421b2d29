package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class BackupTest extends Ui {

    static PdhCross view() {
        return (PdhCross) Stm.deviceCfg;
    }

    static Backup openBackup() throws Exception {
        // The cond button opens the Backup window.
        onEdt(BackupCfg.cond::doClick);
        flush();
        return (Backup) Backup.frame.getContentPane();
    }

    @Test
    void sendAsMainAndAsBackupLandInTheirOwnImages() throws Exception {
        startAndReceive("full", "--backup", "--type", "PDH-E3");
        // The mstitx text marks which image a later read brings back.
        view().mstitx.setText("MAIN");
        assertNull(transfer(BackupCfg.main));
        view().mstitx.setText("BACK");
        assertNull(transfer(BackupCfg.backup));
        assertNull(transfer(BackupCfg.rmain));
        assertEquals("MAIN", view().mstitx.getText());
        assertEquals("Control Panel  Full Access", Stm.mainFrame.getTitle());
        assertNull(transfer(BackupCfg.rbackup));
        assertEquals("BACK", view().mstitx.getText());
        assertEquals("Control Panel  Full Access BACKUP configuration", Stm.mainFrame.getTitle());
        assertTrue(new File(Stm.dirForCfgFiles, "12cbb.mcf").isFile());
    }

    @Test
    void backupConditionsAreStoredAndForceBackupSwitches() throws Exception {
        startAndReceive("full", "--backup", "--type", "PDH-E3");
        Backup b = openBackup();
        assertEquals("E3 LOS", b.conditions[0].getItemAt(1).toString());
        assertEquals("E1 16 LOS", b.conditions[0].getItemAt(17).toString());
        b.conditions[0].setSelectedIndex(1);
        b.conditions[2].setSelectedIndex(4);
        b.backupOnTime.setSelectedIndex(10);
        b.backupOffTime.setSelectedIndex(15);
        assertNull(transfer(b.backup));
        // Sending from the Backup window closes it.
        assertNull(Backup.frame);

        assertSame("OK", receive("full")[0]);
        b = openBackup();
        assertEquals("E3 LOS", b.conditions[0].getSelectedItem().toString());
        assertEquals("--------------", b.conditions[1].getSelectedItem().toString());
        assertEquals("E1 3 LOS", b.conditions[2].getSelectedItem().toString());
        // Combo indexes 10 and 15 hold the values 55 and 80.
        assertEquals(55, b.backupOnTime.getSelectedItem());
        assertEquals(80, b.backupOffTime.getSelectedItem());
        assertEquals("Auto", b.mode.getSelectedItem());

        // Mode index 2 disables the conditions. Once it is sent, sending main is refused until the
        // backup configuration is read.
        b.mode.setSelectedIndex(2);
        assertFalse(b.conditions[0].isEnabled());
        assertNull(transfer(b.backup));
        assertEquals("Configuration was changed to BACKUP. Upload BACKUP configuration at first!",
                transfer(BackupCfg.main));
    }

    /** A new receive from the same stand-in. */
    @Test
    void restartReachesTheDeviceWithoutAnAnswer() throws Exception {
        startAndReceive("full", "--backup", "--type", "PDH-E3");
        assertNull(transfer(((NewDevice) Stm.panels[0]).resetButton));
        assertTrue(standIn.log().contains("Restarted"));
    }

    @Test
    void withoutBackupModeThePanelAsksForFirmware() throws Exception {
        startAndReceive("full", "--type", "PDH-E3");
        BackupCfg p = (BackupCfg) Stm.panels[1];
        onEdt(p::start);
        assertTrue(p.infoPane.isVisible());
        assertFalse(BackupCfg.main.isShowing());
    }

    @Test
    void sendOfMainAfterReadingTheBackupIsRefused() throws Exception {
        startAndReceive("full", "--backup", "--type", "PDH-E3");
        assertNull(transfer(BackupCfg.rbackup));
        // A plain Download, not sent through BackupCfg, is refused after the backup image was
        // read; run puts the message at index 1.
        assertEquals("Configuration was changed to MAIN. Upload MAIN configuration at first!",
                run(new Download(0, 31, 128), null)[1]);
    }
}
