package common;
import javax.swing.table.DefaultTableCellRenderer;
public class StmColorRender extends DefaultTableCellRenderer { public StmColorRender(boolean b) {} }
