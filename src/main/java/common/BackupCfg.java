/*
 * Panel of buttons that send the current configuration to the device as main or backup, open the
 * backup-conditions window, or upload the main or backup configuration. The buttons are static
 * fields shared by all instances. start() shows the buttons when Stm.backupMode is set and
 * otherwise shows a notice asking for a firmware upgrade. Sending first applies pending edits
 * through Stm.deviceCfg. Uploading first clears the configuration with ClearCfg.run and afterwards
 * loads a descriptions file.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BackupCfg extends JPanel implements ConfigurationStart {


    static JButton main = new JButton("Send configuration as Main");
    static JButton backup = new JButton("Send configuration as Backup ");
    static JButton cond = new JButton("Backup conditions");
    static JButton rmain = new JButton("Upload Main configuration");
    static JButton rbackup = new JButton("Upload Backup configuration");
    private JPanel buttonPane = new JPanel();
    JPanel infoPane = new JPanel();

    public BackupCfg() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(main);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(backup);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(cond);


        buttonPane.add(Box.createVerticalStrut(30));
        buttonPane.add(rmain);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(rbackup);
        main.addActionListener(new SendCfg_main_actionAdapter());
        backup.addActionListener(new SendCfg_backup_actionAdapter());
        cond.addActionListener(new SendCfg_cond_actionAdapter());
        rmain.addActionListener(new ReadCfg_main_actionAdapter());
        rbackup.addActionListener(new ReadCfg_backup_actionAdapter());
        this.add(buttonPane);
        JLabel bc = new JLabel("This function requires firmware upgrade");
        infoPane.add(bc);
        infoPane.setVisible(false);
        this.add(infoPane);
    }

    /**
     * Applies pending edits and then runs a Download. On an OK result, BackupCfg_PostSend_Adapter
     * restores the send button color.
     */
    public void jButton1_actionPerformed(ActionEvent e) {
        Stm.deviceCfg.applyButton_actionPerformed();

        ProgressBar.go(
                new Download(0, 31, 128),
                new BackupCfg_PostSend_Adapter());

    }

    public void start() {
        buttonPane.setVisible(Stm.backupMode);
        infoPane.setVisible(!Stm.backupMode);
    }

    class SendCfg_main_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Stm.deviceCfg.applyButton_actionPerformed();
            ProgressBar.go(
                    new SendMainBackup(0, 31, 128,0),
                    null);
        }
    }

    class ReadCfg_main_actionAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The configuration is cleared before the upload starts, and AfterUploadAdapter
            // receives the same main/backup selector.
            ClearCfg.run();
            ProgressBar.go(
                    new ReceiveMainBackup(0, 32, 128,0),
                    new AfterUploadAdapter(0));
        }
    }

    class SendCfg_cond_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // invokeLater queues the window creation on the event dispatch thread, to run after
            // the current event.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    Backup.createAndShowGUI();
                }
            });
        }
    }

    class SendCfg_backup_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Stm.deviceCfg.applyButton_actionPerformed();
            ProgressBar.go(
                    new SendMainBackup(0, 31, 128,1),
                    null);
        }
    }

    class ReadCfg_backup_actionAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
                ClearCfg.run();
            ProgressBar.go(
                    new ReceiveMainBackup(0,
                    32, 128,1),
                    new AfterUploadAdapter(1));
        }
    }
    class AfterUploadAdapter implements ActionListener {
        /**
         * 0 means main and 1 means backup; it is passed to getMuxId as 255 * type, which is 0 or
         * 255.
         */
        int type;

        AfterUploadAdapter(int type) {

        this.type = type;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only an "OK" result calls Stm.allowSendingCross(true) and loads descriptions.
            if (e.getActionCommand() == "OK") {
                Stm.allowSendingCross(true);
                // The file name is the unit ID with its first four characters dropped, followed by
                // .dsc.
                String filePathDescr = Stm.getMuxId((short)(255*type)).substring(4)+".dsc";
                // if there is no description file for the device - try descr file for this type of self
                File fl=new File(Stm.dirForCfgFiles + File.separatorChar + filePathDescr);
                // If that file is missing and Stm.http is false, the name falls back to the self
                // station number masked to 9 bits, with "b" added for backup. For example, station
                // 0x205 as backup gives "5b.dsc", and a station number of 0 leaves the name empty.
                if (!fl.exists()&&!Stm.http){
                    String ss;
                    filePathDescr="";
                    if (type ==1) ss="b";else ss="";
                    if (Upload.selfStationNumber != 0)filePathDescr=Integer.toString(Upload.selfStationNumber&0x1ff)+ss+".dsc";
                }
                // The second argument is always the station-based name without the "b" suffix.
                Stm.descriptions.readFromFile(filePathDescr,Integer.toString(Upload.selfStationNumber&0x1ff)+".dsc",false);
                
            }
        }
    }    
}
