package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BackupTest {
    StandIn s;

    @BeforeAll
    static void show() throws Exception {
        Ui.show();
    }

    @AfterEach
    void stop() throws Exception {
        if (s != null) s.stop();
    }

    /** A stand-in of the options, and a receive of its configuration with full access. */
    void receive(String... args) throws Exception {
        s = StandIn.start(args);
        assertSame("OK", Ui.receive("full")[0]);
    }

    /** Clicks a button that starts a transfer and waits for its end; the error shown, or null. */
    static String click(JButton b) throws Exception {
        Ui.onEdt(b::doClick);
        String error = null;
        for (int i = 0; i < 300 && ProgressBar.frame.isShowing(); i++) {
            if (ProgressBar.task.isDone() && error == null) {
                error = ExceptionMessage.taskOutput.getText();
                ProgressTask.stop();
            }
            Thread.sleep(100);
        }
        Ui.flush();
        return error;
    }

    static PdhCross view() {
        return (PdhCross) Stm.deviceCfg;
    }

    static Backup openBackup() throws Exception {
        Ui.onEdt(BackupCfg.cond::doClick);
        Ui.flush();
        return (Backup) Backup.frame.getContentPane();
    }

    @Test
    void sendAsMainAndAsBackupLandInTheirOwnImages() throws Exception {
        receive("--backup", "--type", "PDH-E3");
        view().mstitx.setText("MAIN");
        assertNull(click(BackupCfg.main));
        view().mstitx.setText("BACK");
        assertNull(click(BackupCfg.backup));
        assertNull(click(BackupCfg.rmain));
        assertEquals("MAIN", view().mstitx.getText());
        assertEquals("Control Panel  Full Access", Stm.mainFrame.getTitle());
        assertNull(click(BackupCfg.rbackup));
        assertEquals("BACK", view().mstitx.getText());
        assertEquals("Control Panel  Full Access BACKUP configuration", Stm.mainFrame.getTitle());
        assertTrue(new File(Stm.dirForCfgFiles, "12cbb.mcf").isFile());
    }

    @Test
    void backupConditionsAreStoredAndForceBackupSwitches() throws Exception {
        receive("--backup", "--type", "PDH-E3");
        Backup b = openBackup();
        assertEquals("E3 LOS", b.jComboBox[0].getItemAt(1).toString());
        assertEquals("E1 16 LOS", b.jComboBox[0].getItemAt(17).toString());
        b.jComboBox[0].setSelectedIndex(1);
        b.jComboBox[2].setSelectedIndex(4);
        b.backupOnTime.setSelectedIndex(10);
        b.backupOffTime.setSelectedIndex(15);
        assertNull(click(b.backup));
        assertNull(Backup.frame);

        assertSame("OK", Ui.receive("full")[0]);
        b = openBackup();
        assertEquals("E3 LOS", b.jComboBox[0].getSelectedItem().toString());
        assertEquals("--------------", b.jComboBox[1].getSelectedItem().toString());
        assertEquals("E1 3 LOS", b.jComboBox[2].getSelectedItem().toString());
        assertEquals(55, b.backupOnTime.getSelectedItem());
        assertEquals(80, b.backupOffTime.getSelectedItem());
        assertEquals("Auto", b.mode.getSelectedItem());

        b.mode.setSelectedIndex(2);
        assertFalse(b.jComboBox[0].isEnabled());
        assertNull(click(b.backup));
        assertEquals("Configuration was changed to BACKUP. Upload BACKUP configuration at first!",
                click(BackupCfg.main));
    }

    /** A new receive from the same stand-in. */
    @Test
    void restartReachesTheDeviceWithoutAnAnswer() throws Exception {
        receive("--backup", "--type", "PDH-E3");
        assertNull(click(((NewDevice) Stm.panels[0]).resetButton));
        assertTrue(s.log().contains("Restarted"));
    }

    @Test
    void withoutBackupModeThePanelAsksForFirmware() throws Exception {
        receive("--type", "PDH-E3");
        BackupCfg p = (BackupCfg) Stm.panels[1];
        Ui.onEdt(p::start);
        assertTrue(p.infoPane.isVisible());
        assertFalse(BackupCfg.main.isShowing());
    }

    @Test
    void rules() throws Exception {
        assertArrayEquals(new short[] {0x59, 0x01, 0x0f, 0xff}, SendCommand.toFrame("59010fFF"));

        Stm.cfgMem[3957] = (byte) 0xf3;
        Backup b = new Backup();
        assertEquals(20, b.backupOnTime.getSelectedItem());
        assertEquals(80, b.backupOffTime.getSelectedItem());

        // the id check: the backup one read while main is active, then an id of another upload
        receive("--backup", "--type", "PDH-E3");
        assertNull(click(BackupCfg.rbackup));
        assertEquals("Configuration was changed to MAIN. Upload MAIN configuration at first!",
                Ui.run(new Download(0, 31, 128), null)[1]);
        Upload.muxId ^= 0x100;
        assertEquals("Receive old configuration before Send new configuration!",
                Ui.run(new Download(0, 31, 128), null)[1]);
    }
}
