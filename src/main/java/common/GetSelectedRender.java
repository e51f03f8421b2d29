package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Number column of the cross-connect tables: centred, and the block captured by "Get selected"
 * stays marked while the user picks the start row in the other table.
 */
public class GetSelectedRender extends DefaultTableCellRenderer {

    public GetSelectedRender() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        StmCross cross = (StmCross) SwingUtilities.getAncestorOfClass(StmCross.class, table);
        // PdhCross has no other table, so its numbers are only centred.
        if (cross != null && !isSelected) {
            int t = table == cross.tables[0] ? 0 : 1;
            if (cross.validSel[t] && row >= cross.selectedMinRow[t] && row <= cross.selectedMaxRow[t])
                setBackground(Color.ORANGE);
            else
                setBackground(table.getBackground());
        }
        return this;
    }
}
