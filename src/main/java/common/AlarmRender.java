/*
 * Renders an alarm table cell as a centered, opaque label whose colors depend on the cell's
 * trimmed text.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class AlarmRender extends JLabel implements TableCellRenderer {

    Border border = null;
    JTable table;

    public AlarmRender(JTable _table) {
        table = _table;
        this.setOpaque(true);
        this.setHorizontalAlignment(SwingConstants.CENTER);

    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The color decision reads the cell through table.getValueAt, while the text shown comes
        // from the value argument.
        String st = table.getValueAt(row, column).toString().trim();
        int l = st.length();
        this.setForeground(Color.black);
        if (l > 0) {
            // Text ending in '!' gives red with white text, text starting with 'O' gives green,
            // other non-empty text gives yellow, and empty text gives white. For example, "LOS!"
            // is red and "OK" is green.
            if (st.charAt(l - 1) == '!') {
                this.setBackground(Color.RED);
                this.setForeground(Color.white);
            } else if (st.charAt(0) == 'O') {
                this.setBackground(Color.GREEN);
            } else {
                this.setBackground(Color.YELLOW);
            }
        } else {
            this.setBackground(Color.white);
        }
        setText(value.toString());
        // The border is created once, from the background of the first table rendered, and reused
        // for every cell after that.
        if (border == null) {
            border = BorderFactory.createMatteBorder(
                    2, 8, 2, 8,
                    table.getBackground());
        }
        setBorder(border);
        return this;
    }
}
