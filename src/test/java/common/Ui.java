package common;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: the Control Panel window, shown once per test run, and the ways a user waits on
 * it (a transfer's end, a message box).
 */
class Ui {
    static boolean shown = false;

    static void show() throws Exception {
        if (shown) return;
        Stm.settingsFile = File.createTempFile("settings", ".properties").getPath();
        new File(Stm.settingsFile).delete();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Stm.createAndShowGUI();
            }
        });
        shown = true;
    }

    /** Runs the work queued on the event thread so far. */
    static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            Thread.sleep(50);
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Starts a transfer as a button does and waits for its post-action; a task that ends in an
     * error is closed as the user would. Returns {status, last message}.
     */
    static String[] run(final NeedProgress task, final ActionListener after) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] result = new String[2];
        onEdt(new Runnable() {
            public void run() {
                ProgressBar.go(task, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        result[0] = e.getActionCommand();
                        if (after != null) after.actionPerformed(e);
                        latch.countDown();
                    }
                });
            }
        });
        for (int i = 0; i < 1200 && latch.getCount() > 0; i++) {
            if (ProgressBar.task != null && ProgressBar.task.isDone() && result[1] == null) {
                result[1] = ExceptionMessage.taskOutput.getText();
                ProgressTask.stop();
            }
            latch.await(100, TimeUnit.MILLISECONDS);
        }
        if (result[1] == null) result[1] = ExceptionMessage.taskOutput.getText();
        flush();
        return result;
    }

    /** A receive of the whole configuration, as the "Receive configuration" button starts it. */
    static String[] receive(String password) throws Exception {
        Stm.password = Stm.passConvert(password.toCharArray());
        ClearCfg.run();
        return run(new Upload(0, 32, 128), ((BackupCfg) Stm.panels[1]).new AfterUploadAdapter(0));
    }

    /** Waits for a message box, returns its text and closes it. */
    static String closeDialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane p = find((JDialog) w);
                    final Window d = w;
                    String text = p == null ? ((JDialog) w).getTitle() : String.valueOf(p.getMessage());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            d.dispose();
                        }
                    });
                    flush();
                    return text;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static JOptionPane find(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JOptionPane) return (JOptionPane) k;
            if (k instanceof java.awt.Container) {
                JOptionPane p = find((java.awt.Container) k);
                if (p != null) return p;
            }
        }
        return null;
    }
}
