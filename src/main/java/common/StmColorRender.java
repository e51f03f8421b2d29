package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Link columns of StmCross (TS of the left table, I/F of the right one): 0 is shown empty, a link
 * whose other end points back is green, a one-direction link yellow (when colour is set).
 */
public class StmColorRender extends DefaultTableCellRenderer {
    boolean colour;

    public StmColorRender(boolean colour) {
        this.colour = colour;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int link = value.hashCode();
        if (link == 0) setText("");
        if (isSelected) return this;
        setBackground(table.getBackground());
        StmCross cross = (StmCross) SwingUtilities.getAncestorOfClass(StmCross.class, table);
        if (colour && link != 0 && cross != null) {
            // The other table and its link column: left TS points into the right table's I/F.
            JTable other;
            int otherCol;
            if (table == cross.tables[0]) {
                other = cross.tables[1];
                otherCol = StmCross.colIF;
            } else {
                other = cross.tables[0];
                otherCol = StmCross.colTS;
            }
            if (link <= other.getRowCount() && other.getValueAt(link - 1, otherCol).hashCode() == row + 1)
                setBackground(Color.GREEN);
            else
                setBackground(Color.YELLOW);
        }
        return this;
    }
}
