/*
 * Internal-frame panel that edits the backup switching settings kept in Stm.cfgMem bytes 3954 to
 * 3958: three alarm conditions, the on and off switch delays, and the mode. The constructor fills
 * the combo boxes from those bytes. The send button writes the selections back to the same bytes,
 * then sends them as one hex command through ProgressBar and closes the frame when the command
 * finishes. createAndShowGUI keeps one static frame and disposes any earlier one. The condition
 * and delay boxes are enabled only in Auto mode.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class Backup extends JPanel{

    static JInternalFrame frame = null;
    private JPanel buttonPane = new JPanel();
    JButton backup = new JButton("Send to mux");
    /**
     * Each condition stores an alarm number in cfgMem offset by one, so a stored 0 means no
     * condition.
     */
    JComboBox[] conditions = new JComboBox[3];
    JComboBox mode = new JComboBox(); //0-auto, 1 - force main, 2 - force backup
    JComboBox backupOnTime = new JComboBox();
    JComboBox backupOffTime = new JComboBox();
    /**
     * Set to true while the constructor loads the boxes from cfgMem and to false afterwards.
     */
    boolean stopWrite = true;
    int[] alarms = new int[3];
    IntStringClass[] alarmTypesArr;

    public Backup() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));


        for (int i = 0; i < 3; i++) {
            conditions[i] = new JComboBox();
        }

        mode.addItem("Auto");
        mode.addItem("Force main");
        mode.addItem("Force backup");
        mode.addItemListener(new Backup_mode_actionAdapter());



        buttonPane.add(new JLabel("Select mode"));
        buttonPane.add(Box.createVerticalStrut(1));
        buttonPane.add(mode);
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(new JLabel("Backup Switch Conditions"));
        buttonPane.add(Box.createVerticalStrut(1));
        buttonPane.add(conditions[0]);
        buttonPane.add(Box.createVerticalStrut(1));
        buttonPane.add(new JLabel("OR"));
        buttonPane.add(Box.createVerticalStrut(1));
        buttonPane.add(conditions[1]);
        buttonPane.add(Box.createVerticalStrut(1));
        buttonPane.add(new JLabel("OR"));
        buttonPane.add(Box.createVerticalStrut(1));
        buttonPane.add(conditions[2]);
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(new JLabel("Time to switch backup configuration"));
        buttonPane.add(backupOnTime);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(new JLabel("Time to switch main configuration"));
        buttonPane.add(backupOffTime);
        buttonPane.add(Box.createVerticalStrut(20));

        buttonPane.add(backup);
        backup.addActionListener(new SendCfg_backup_actionAdapter());
        this.add(buttonPane);

        // The alarms of the alarms window; each carries its number, its byte in Stm.alarmMem.
        int lines = Stm.cfgMem[3906] == 0x0c ? 1 : 3;
        // Byte 3906 selects the lists: 0x0c gives one line alarm, 0x09 gives 63 E1 interfaces, and
        // any other value gives 16. Line alarms are numbered from 0 and E1 alarms from 8, so "E1 1
        // LOS" is alarm 8.
        int interfaces = Stm.cfgMem[3906] == 0x09 ? 63 : 16;
        String[] lineAlarms = lines == 1 ? new String[] {"E3 LOS"} : new String[] {"RS LOS", "MS AIS", "VC4 AIS"};
        alarmTypesArr = new IntStringClass[lines + interfaces];
        for (int j = 0; j < lines; j++) {
            alarmTypesArr[j] = new IntStringClass(j, lineAlarms[j]);
        }
        for (int j = 0; j < interfaces; j++) {
            alarmTypesArr[lines + j] = new IntStringClass(8 + j, "E1 " + (j + 1) + " LOS");
        }

        stopWrite = true;
        int setCurrent,curItem;
        for (int i = 0; i < 3; i++) {
            // B2I yields 0 to 255, so a stored 0 becomes -1 and matches the placeholder, while a
            // stored 9 becomes 8, which is "E1 1 LOS".
            alarms[i] = Stm.B2I(Stm.cfgMem[3954 + i]) - 1;
            setCurrent = 0;
            curItem = 0;
            conditions[i].removeAllItems();
            // The placeholder sits at index 0 with data -1, so setCurrent starting at 0 selects it
            // by default.
            conditions[i].addItem(new IntStringClass(-1, "--------------"));
            curItem++;
            for (int j = 0; j < alarmTypesArr.length; j++) {
                conditions[i].addItem(alarmTypesArr[j]);
                if (alarmTypesArr[j].getData() == alarms[i]) {
                    setCurrent = curItem;
                }
                curItem++;
            }
            // A stored alarm that is not in the list leaves the condition as none.
            conditions[i].setSelectedIndex(setCurrent);
        }
        // Sixteen delay choices, 5, 10, ... 80, one for each value of a 4-bit index.
        for (int j = 0; j < 16; j++) {
            this.backupOnTime.addItem((j+1)*5);
            this.backupOffTime.addItem((j+1)*5);
        }
         // The low nibble of byte 3957 is the on-delay index and the high nibble is the off-delay
         // index. For example, 0x31 selects 10 for on and 20 for off.
         this.backupOnTime.setSelectedIndex(Stm.cfgMem[3957]&0xf);
         this.backupOffTime.setSelectedIndex(Stm.B2I(Stm.cfgMem[3957])>>4);
        
        int sel=0;
        // Bits 1 and 2 of byte 3958 hold the mode: 0x2 means force main, 0x4 means force backup,
        // and 0 or 0x6 means Auto.
        if ((Stm.cfgMem[3958]&0x6)==0x2){
            sel=1;
        } else if ((Stm.cfgMem[3958]&0x6)==0x4){
                    sel=2;
        }
        this.mode.setSelectedIndex(sel);
        conditionsEnabled(sel==0);
        stopWrite = false;

    }

    /**
     * Enables or disables all three condition boxes and both delay boxes together.
     */
    void conditionsEnabled(boolean cnd){
        for (int i = 0; i < 3; i++) {
            conditions[i].setEnabled(cnd);
        }
         this.backupOnTime.setEnabled(cnd);
         this.backupOffTime.setEnabled(cnd);
    }

    public static void createAndShowGUI() {
        // The frame is static, so opening the window again disposes the previous frame and only
        // one stays open.
        if (frame != null) {
            frame.removeAll();
            frame.dispose();
        }
        
        frame = null;
        //Create and set up the window.
        frame = new JInternalFrame("Backup conditions");

        //Create and set up the content pane.
        JComponent newContentPane = new Backup();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
        frame.setFrameIcon(null);
        frame.setClosable(true);
        //Display the window.
        frame.pack();

        // Places the frame at the top right of the desktop pane, using the desktop width minus the
        // frame width.
        frame.setLocation(Stm.desktopFrameSize.width - frame.getSize().width, 1);
        Stm.desktopPane.add(frame);
        frame.setVisible(true);

    }

    class SendCfg_backup_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < 3; i++) {
                alarms[i] = ((IntStringClass) conditions[i].getSelectedItem()).getData();
                // Choosing the placeholder (-1) stores 0.
                Stm.cfgMem[3954 + i] =(byte)(alarms[i] + 1);
            }
            int sel = backupOnTime.getSelectedIndex();
            // Each nibble is cleared before the OR so no bits from the old index remain; the high
            // nibble is handled the same way below.
            Stm.cfgMem[3957]&=0xf0;
            Stm.cfgMem[3957]|=sel;
            sel = backupOffTime.getSelectedIndex();
            Stm.cfgMem[3957]&=0xf;
            Stm.cfgMem[3957]|=(sel<<4);
            sel=mode.getSelectedIndex();
            // Reverses the constructor's decoding: index 1 becomes 0x2 and index 2 becomes 0x4,
            // while Auto leaves both mode bits cleared.
            int md=0;
            if (sel==1){
            md=2;
            } else if (sel==2){
            md=4;
            }
            Stm.cfgMem[3958]&=0xf9; // zero out mode
            Stm.cfgMem[3958]|=md;
 
            // SEND CHANGES TO DEVICE
            String p1 = Integer.toHexString(Stm.B2I(Stm.cfgMem[3954]));
            // Each byte is padded to two hex digits (5 becomes "05"), so the five bytes always add
            // exactly ten digits.
            if (p1.length() < 2) {
                p1 = "0" + p1;
            }

            String p2 = Integer.toHexString(Stm.B2I(Stm.cfgMem[3955]));
            if (p2.length() < 2) {
                p2 = "0" + p2;
            }
            String p3 = Integer.toHexString(Stm.B2I(Stm.cfgMem[3956]));
            if (p3.length() < 2) {
                p3 = "0" + p3;
            }
            String p4 = Integer.toHexString(Stm.B2I(Stm.cfgMem[3957]));
            if (p4.length() < 2) {
                p4 = "0" + p4;
            }
            String p5 = Integer.toHexString(Stm.B2I(Stm.cfgMem[3958]));
            if (p5.length() < 2) {
                p5 = "0" + p5;
            }
            // The command is the fixed prefix followed by bytes 3954 to 3958 in order.
            String st = "590174050f" + p1 + p2 + p3 + p4 + p5;
            // When the command completes, Close_actionAdapter disposes the frame.
            ProgressBar.go(
                    new common.SendCommand(new String[]{st},false,false,true),
                    new Close_actionAdapter());
        }
    }

    class Backup_mode_actionAdapter implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // A combo box fires DESELECTED for the old item and then SELECTED for the new one;
            // only the selection is acted on.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            JComboBox jb = (JComboBox) e.getSource();
            conditionsEnabled(jb.getSelectedIndex() == 0);
        }
    }

    class Close_actionAdapter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (frame != null) {
                // ClearCfg.removeComp receives the frame's components before they are removed and
                // the frame is disposed.
                ClearCfg.removeComp(frame.getComponents());
                frame.removeAll();
                frame.dispose();
                frame = null;
            }
            System.gc();
        }
    }
}
