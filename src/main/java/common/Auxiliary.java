/*
 * Panel with one numeric field that edits Device.padChar, limited by its formatter to codes 0 to
 * 127. start() copies the current Device.padChar into the field. Each committed value change
 * writes the character back to Device.padChar and to Stm.cfgMem[2047]. If the value differs from
 * the stored one, the configuration send button is turned green.
 */
package common;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class Auxiliary extends JPanel implements PropertyChangeListener,ConfigurationStart{
    JFormattedTextField padchar = new JFormattedTextField();

    public Auxiliary (){
        this.padchar.setValue(Device.padChar-0);
        NumberFormat format = NumberFormat.getNumberInstance();
        // The formatter set up below gives this field its range and overwrite mode, and the value
        // listener is attached to this instance.
        this.padchar = new JFormattedTextField(format);
        NumberFormatter formater = new NumberFormatter(format);
        formater.setFormat(format);
          formater.setMinimum(0);
        formater.setMaximum(127);
        formater.setOverwriteMode(true);
        padchar.setFormatterFactory (new DefaultFormatterFactory(formater));
        padchar.setColumns(3);
        padchar.addPropertyChangeListener("value",
                                          this);
        this.add(new JLabel("TI pad character ASCII code "));
        this.add(padchar);

    }

    public void start(){
    // Subtracting 0 widens the char to its int code; for example, a space becomes 32.
    padchar.setValue(Device.padChar-0);
    }

    public void propertyChange (PropertyChangeEvent e){
        Object source = e.getSource();

        if (source == padchar){
            char c=(char)(((Number)padchar.getValue()).intValue());
            
            // The comparison happens before the assignment, so the send button turns green only
            // when the code actually changes.
            if (Device.padChar!=c){
            Stm.deviceCfg.send.setBackground(Color.GREEN);
            }
            Device.padChar=c;
        Stm.cfgMem[2047]= (byte)(((Number)padchar.getValue()).intValue());
        }//end of event handler source check
    }
}
