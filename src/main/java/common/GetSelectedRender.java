package common;
import javax.swing.table.DefaultTableCellRenderer;
public class GetSelectedRender extends DefaultTableCellRenderer {}
