/*
 * Binds three checkboxes to global Stm preference flags. start() copies the flags into the boxes,
 * and each box's listener writes its state back as soon as it is clicked.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class Preferences extends JPanel implements ConfigurationStart {

    /**
     * This box is inverted: checked means Stm.lastWindow is false. Both start() and its listener
     * apply the same negation, so the box and the flag stay consistent.
     */
    JCheckBox lastWindow = new JCheckBox("Start with last last window position");
    JCheckBox autoLoad = new JCheckBox("Auto upload cfg.");
    JCheckBox allowBidir = new JCheckBox("Allow one direction");
    private JPanel prefPane = new JPanel();

    public Preferences() {
        lastWindow.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                Stm.lastWindow = !lastWindow.isSelected();
            }
        });
        autoLoad.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                Stm.autoLoad = autoLoad.isSelected();
            }
        });
        allowBidir.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                Stm.allowBidir = allowBidir.isSelected();
            }
        });
        setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        prefPane.setLayout(new BoxLayout(prefPane, BoxLayout.Y_AXIS));
        prefPane.add(lastWindow);
        prefPane.add(Box.createVerticalStrut(10));
        prefPane.add(autoLoad);
        prefPane.add(Box.createVerticalStrut(10));
        prefPane.add(allowBidir);
        add(prefPane);
    }


    public void start() {
        // Call this before the panel is shown, because the boxes only reflect the Stm flags as of
        // this call.
        lastWindow.setSelected(!Stm.lastWindow);
        autoLoad.setSelected(Stm.autoLoad);
        allowBidir.setSelected(Stm.allowBidir);
    }
}
