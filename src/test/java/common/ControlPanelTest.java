/*
 * Drives the shared Control Panel window through its panels as a user would, building on Ui: each
 * test clicks buttons or sets fields on the Swing event thread, then checks the static state kept
 * in Stm, ProgressBar, ExceptionMessage and the panels. The window is created once per run, so
 * tests see one another's leftovers, and tests that change a global flag set it back at the end.
 * File choosers the program opens are answered by approve, which polls the open windows because a
 * chooser appears only after a queued click runs. Task imitates a transfer that succeeds, fails or
 * waits for a cancel, so the tests can check how ProgressBar reports each outcome.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ControlPanelTest extends Ui {

    /**
     * Queues the click with invokeLater rather than waiting for it, because the button may open a
     * modal file chooser that keeps the event thread busy until approve answers it; waiting here
     * would block the only thread that can answer.
     */
    static void click(final JButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Picks a file in the chooser the program opened, as a user would. */
    static JFileChooser approve(final File f) throws Exception {
        // Up to 100 polls, 100 ms apart, give the chooser about ten seconds to appear before the
        // test fails.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Window.getWindows also lists hidden windows, so only a showing JDialog is
                // searched for a chooser.
                final JFileChooser fc = w instanceof JDialog && w.isShowing() ? find((Container) w, JFileChooser.class) : null;
                if (fc != null) {
                    // approveSelection closes the chooser with the approve option, and flush then
                    // lets the program act on the chosen file before the caller checks the result.
                    onEdt(new Runnable() {
                        public void run() {
                            fc.setSelectedFile(f);
                            fc.approveSelection();
                        }
                    });
                    flush();
                    return fc;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser");
    }

    /**
     * Presses the New Device panel's button, which later checks rely on to open an empty device
     * view and enable writing; flush waits for the work the click queues.
     */
    static void newDevice() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                ((NewDevice) Stm.panels[0]).newButton.doClick();
            }
        });
        flush();
    }

    @Test
    void everyPanelOpensFromTheList() throws Exception {
        // Assumes each index of panelList matches the same index of Stm.panels and panelNames; the
        // panel name is the failure message.
        for (int i = 0; i < Stm.panelNames.length; i++) {
            final int n = i;
            onEdt(new Runnable() {
                public void run() {
                    Stm.panelList.setSelectedIndex(n);
                }
            });
            assertTrue(Stm.panels[i].isShowing(), Stm.panelNames[i]);
        }
        assertFalse(SwingUtilities.isDescendingFrom(Stm.desktopPane, Stm.splitPane));
    }

    /**
     * The field must accept 95 but reject 200 at commitEdit, and the rejected commit must leave
     * the stored code alone.
     */
    @Test
    void auxiliaryKeepsPadCharacterCodeUpTo127() throws Exception {
        newDevice();
        final Auxiliary aux = (Auxiliary) Stm.panels[6];
        onEdt(new Runnable() {
            public void run() {
                aux.padchar.setText("95");
                try {
                    aux.padchar.commitEdit();
                } catch (ParseException e) {
                    fail(e);
                }
                aux.padchar.setText("200");
                assertThrows(ParseException.class, () -> aux.padchar.commitEdit());
            }
        });
        // The test expects the last accepted code, 95 and not 200, at cfgMem[2047].
        assertEquals(95, Stm.cfgMem[2047]);
    }

    @Test
    void directoriesAndPreferencesSurviveARestart() throws Exception {
        // The canonical form lets the equality check compare a resolved path rather than one
        // reached through a link.
        File picked = Files.createTempDirectory("picked").toFile().getCanonicalFile();
        click(((Directories) Stm.panels[4]).getCfgButton);
        approve(picked);
        assertEquals(picked.getPath(), Stm.dirForCfgFiles);
        final Preferences pref = (Preferences) Stm.panels[7];
        onEdt(new Runnable() {
            public void run() {
                // start loads the current flags into the boxes; the three ifs put the boxes in a
                // known state (lastWindow cleared, the other two selected) so each single click
                // below flips it. The asserts then show that a selected lastWindow box sets
                // Stm.lastWindow to false, the inverse of the other two boxes.
                pref.start();
                if (pref.lastWindow.isSelected()) pref.lastWindow.doClick();
                if (!pref.autoLoad.isSelected()) pref.autoLoad.doClick();
                if (!pref.allowBidir.isSelected()) pref.allowBidir.doClick();
                pref.lastWindow.doClick();
                pref.allowBidir.doClick();
                pref.autoLoad.doClick();
            }
        });
        assertFalse(Stm.lastWindow);
        assertFalse(Stm.autoLoad);
        assertFalse(Stm.allowBidir);
        // After saving, the fields are overwritten in memory so only loadSettings can bring back
        // the saved values.
        Stm.saveSettings();
        Stm.dirForCfgFiles = "";
        Stm.lastWindow = true;
        Stm.autoLoad = true;
        Stm.loadSettings();
        onEdt(new Runnable() {
            public void run() {
                pref.start();
            }
        });
        assertEquals(picked.getPath(), Stm.dirForCfgFiles);
        assertTrue(pref.lastWindow.isSelected());
        assertFalse(pref.autoLoad.isSelected() || pref.allowBidir.isSelected());
        // The window is shared with later tests, so the flag is set back to true.
        Stm.lastWindow = true;
    }

    @Test
    void abbreviationsButtonTogglesTheFrameWithTheFile() throws Exception {
        boolean before = DisplayTextFile.frame.isVisible();
        // The help button is reached by position: first child of the panel's first child.
        JButton help = (JButton) ((JPanel) ((DisplayTextFile) Stm.panels[8]).getComponent(0)).getComponent(0);
        onEdt(new Runnable() {
            public void run() {
                help.doClick();
            }
        });
        assertEquals(!before, DisplayTextFile.frame.isVisible());
        String text = ((javax.swing.JTextArea) ((javax.swing.JScrollPane) DisplayTextFile.prPanel.getComponent(0))
                .getViewport().getView()).getText();
        assertTrue(text.contains("ERX") && text.contains("HDLC"));
    }

    @Test
    void aboutShowsVersionAndOffersDeviceInfoOnlyAfterAReceive() throws Exception {
        final About about = (About) Stm.panels[9];
        assertEquals("EcoSTM1 ver. 1.03", ((JLabel) about.getComponent(3)).getText());
        // Upload.muxId is set directly in place of a receive; start enables deviceButton only when
        // it is non-zero.
        Upload.muxId = 0;
        about.start();
        assertFalse(about.deviceButton.isEnabled());
        Upload.muxId = 0x1234;
        about.start();
        assertTrue(about.deviceButton.isEnabled());
        // The URL and mail buttons follow whether the platform Desktop supports browsing and mail.
        assertEquals(Stm.desktop != null && Stm.desktop.isSupported(Desktop.Action.BROWSE), about.urlButton.isEnabled());
        assertEquals(Stm.desktop != null && Stm.desktop.isSupported(Desktop.Action.MAIL), about.mailButton.isEnabled());
    }

    @Test
    void writeConfigurationSavesTheImageAsMcfAndRemembersTheFolder() throws Exception {
        newDevice();
        assertTrue(WriteCfg.writeButton.isEnabled());
        File folder = Files.createTempDirectory("write").toFile();
        click(WriteCfg.writeButton);
        // The typed extension is replaced, so "site.txt" is saved as site.mcf holding the first
        // 3968 bytes of cfgMem.
        approve(new File(folder, "site.txt"));
        byte[] saved = Files.readAllBytes(new File(folder, "site.mcf").toPath());
        assertArrayEquals(Arrays.copyOf(Stm.cfgMem, 3968), saved);
        click(WriteCfg.writeButton);
        JFileChooser fc = approve(new File(folder, "next"));
        // The second chooser must open in the folder of the last save.
        assertEquals(folder.getCanonicalFile(), fc.getCurrentDirectory().getCanonicalFile());
        // A folder named dir.mcf takes the place of the target file, so the write fails and a
        // message box explains it.
        new File(folder, "dir.mcf").mkdir();
        click(WriteCfg.writeButton);
        approve(new File(folder, "dir"));
        assertTrue(closeDialog().startsWith("Configuration was not saved"));
    }

    /** A transfer that succeeds, fails, or runs until it is cancelled. */
    static class Task implements NeedProgress {
        /**
         * 0 ends at once, 1 reports an error, 2 spins until ExceptionMessage.canceled is set.
         */
        int mode;

        Task(int mode) {
            this.mode = mode;
        }

        public int progressLenght() {
            return 1;
        }

        public String titleName() {
            return "Task";
        }

        /**
         * Mode 1 sets endlessDone before posting its message; mode 2 relies on the cancel button
         * to set canceled, or it never returns.
         */
        public void start() {
            if (mode == 1) {
                ExceptionMessage.endlessDone = true;
                ExceptionMessage.msg("Local communication error");
            }
            while (mode == 2 && !ExceptionMessage.canceled) Thread.onSpinWait();
        }
    }

    @Test
    void progressHandsOkOnlyToASuccessfulTask() throws Exception {
        // assertSame checks the very "OK" constant, so only the success path passes, not any equal
        // text.
        String[] r = run(new Task(0), null);
        assertSame("OK", r[0]);
        assertFalse(ProgressBar.frame.isShowing());
        assertTrue(Stm.panelList.isEnabled());

        final String[] status = new String[1];
        onEdt(new Runnable() {
            public void run() {
                // Started with ProgressBar.go rather than run, because run would stop a finished
                // task itself and hide the error state checked here.
                ProgressBar.go(new Task(1), e -> status[0] = e.getActionCommand());
            }
        });
        // Waits up to five seconds for the task, then 300 ms more so the event thread can show the
        // error.
        for (int i = 0; i < 50 && !ProgressBar.task.isDone(); i++) Thread.sleep(100);
        Thread.sleep(300);
        // After an error the frame stays open, the panel list is locked, and the listener has not
        // been called yet.
        assertTrue(ProgressBar.frame.isShowing());
        assertFalse(Stm.panelList.isEnabled());
        assertEquals("Local communication error", ExceptionMessage.taskOutput.getText());
        assertNull(status[0]);
        onEdt(new Runnable() {
            public void run() {
                ProgressBar.cancelButton.doClick();
            }
        });
        for (int i = 0; i < 50 && status[0] == null; i++) Thread.sleep(100);
        assertNotNull(status[0]);
        assertNotSame("OK", status[0]);
        assertFalse(ProgressBar.frame.isShowing());

        status[0] = null;
        onEdt(new Runnable() {
            public void run() {
                // Cancel is clicked in the same event-thread step as go, so the spinning mode-2
                // task sees canceled and returns.
                ProgressBar.go(new Task(2), e -> status[0] = e.getActionCommand());
                ProgressBar.cancelButton.doClick();
            }
        });
        for (int i = 0; i < 50 && status[0] == null; i++) Thread.sleep(100);
        assertNotNull(status[0]);
        assertNotSame("OK", status[0]);
        assertTrue(Stm.panelList.isEnabled());
    }

    @Test
    void crossconnectEntryReadsBack() {
        Conversions cnv = new Conversions();
        cnv.makeCrossconnect((short) 3, (short) 5, (short) 10, (short) 7, (byte) 2);
        // The entry packs as 7 | 10 << 8 | 2 << 16, that is 7 + 2560 + 131072 = 133639.
        assertEquals(7 | 10 << 8 | 2 << 16, cnv.getCfgSrc((short) 3, (short) 5));
        cnv.makeCrossconnect((short) 3, (short) 5, (short) 0, (short) 7, (byte) 0);
        // With 0 in the third argument the entry reads back as 0 even though 7 was passed, so such
        // an entry counts as cleared.
        assertEquals(0, cnv.getCfgSrc((short) 3, (short) 5));
    }
}
