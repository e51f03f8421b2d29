/*
 * Edits a cross-connection between two tables: tables[0], which a subclass must supply before
 * StmCrossInit runs, and the 63-row tables[1] built here. Each row of one table holds the 1-based
 * row number it links to in the other, with 0 for none. Selection listeners track each table's
 * selected rows and column, and showConnection highlights the linked row. The popup's
 * Get/Put/Clear items call autoFillTable or the subclass's checkOverlaping and clearTimeslots to
 * write links across. Model and text-field listeners copy edits into shared arrays and turn the
 * send button green; loadCfg fills everything from Stm.cfgMem and applyButton_actionPerformed
 * writes it back, each trace as 15 bytes plus a Checksum byte.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public abstract class StmCross extends Device  implements PropertyChangeListener
{
	/**
	 * Column indexes for tables[0] (colIFnum, colIFtype, colSelIF, colTS) and tables[1]
	 * (colSTMnum, colIF, colTI, colERX); the two sets reuse the same numbers, so pair each
	 * constant with its own table.
	 */
	final static int colIFtype = 1;
	final static int colSelIF = 2;
	final static int colIFnum = 0;
	final static int colTS = 3;
	final static int colTI = 2;
	final static int colERX = 3;
	final static int colIF = 1;
	final static int colSTMnum = 0;
	
	JPanel northButtonPane;
	JPanel ifTableContainer;
	JPanel stmTableContainer;
	JPanel southButtonPane;
	
	/**
	 * Index 0 is the table supplied by the subclass and index 1 the StmTableModel table; the same
	 * 0/1 index selects entries of selectedMinRow, selectedMaxRow, selectedCol and validSel, and
	 * src^1 flips to the other table.
	 */
	public JTable tables[]=new JTable[2];
	
	
	JButton tiRx=new JButton("TI(RX)");
	JButton stmAlarms=new JButton("Status & Alarms");
	
	
	Conversions cnv;
	

	Color selColorInFocus;
	JPopupMenu popupCross ;
	    
	/**
	 * Per-table selection state kept by the listeners in StmCrossInit; validSel[i] is set only by
	 * "Get selected" and reset to false on each non-empty selection change in table i, so an old
	 * Get does not outlive a new selection.
	 */
	int selectedMinRow[]=new int[2];
	int selectedMaxRow[]=new int[2];
	int selectedCol[]=new int[2];
	/**
	 * Table index (0 or 1) the popup menu was last opened on, read by CrossItemListener.
	 */
	int wherePopup=0;
	boolean validSel[]=new boolean[2];
	/**
	 * Decides whether the one-direction menu items exist, and so which item sits at each popup
	 * index.
	 */
	boolean bidir=true;
	JFormattedTextField mstitx = new JFormattedTextField();
	JFormattedTextField vc4titx = new JFormattedTextField();
	JFormattedTextField mstierx = new JFormattedTextField();
	JFormattedTextField vc4tierx = new JFormattedTextField();
	/**
	 * Texts as set by loadCfg; propertyChange compares against them so a field whose text still
	 * matches does not mark the configuration as changed.
	 */
	String mstitxst="", vc4titxst="" , mstierxst="" ,vc4tierxst="";
	/**
	 * Static, so shared by all instances; while false, both table-model listeners ignore updates.
	 */
	static boolean listenTable=true;

	/**
	 * Returns whether a Put from table src may go ahead; CrossItemListener calls autoFillTable
	 * only on true, passing dir false for the one-direction item.
	 */
	public abstract boolean  checkOverlaping(int src, boolean dir);
	
	public abstract void clearTimeslots(int src, boolean dir);
	
	/**
	 * Called after each edit of a TU-TI cell in the given row of tables[1], once the value has
	 * been stored and cut to 15 characters.
	 */
	public abstract void  duplicateTiTx(int row);
	public abstract void  duplicateTiERX(int row);
	
	/**
	 * bidir has to be set here, before StmCrossInit, because createCrossPopupMenu reads it to
	 * build the menu.
	 */
	public  StmCross() {
		bidir=Stm.allowBidir;
	}
	/**
	 * Builds the panel around tables[0], which must already be assigned because it is used here
	 * without being created; LANContainer is optional. The listeners added here keep the selection
	 * fields, the shared arrays and the send button colour in step with the tables.
	 */
	public void StmCrossInit(JPanel LANContainer)
	{
		createCrossPopupMenu() ;
		
		// sendColor keeps the button's normal background so later code can undo the green colour
		// that marks a change.
		send.addActionListener(new StmCross_send_actionAdapter());
		tiRx.addActionListener(new StmCross_tiRx_actionAdapter());
		sendColor=send.getBackground();
	
		
	    northButtonPane = new JPanel();
	    northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.LINE_AXIS));
	    northButtonPane.add(new JLabel("RS-TI(TX) "));
	    // Only the "value" property is watched, so each field reports to propertyChange when its
	    // value changes, not on each keystroke.
	    mstitx.addPropertyChangeListener("value", this);
	    northButtonPane.add(mstitx);
	    mstitx.setText("");
	    northButtonPane.add(new JSeparator(JSeparator.VERTICAL));
	    northButtonPane.add(new JLabel("VC4-TI(TX) "));
	    vc4titx.addPropertyChangeListener("value", this);
	    northButtonPane.add(vc4titx);
	    vc4titx.setText("");
	    northButtonPane.add(new JSeparator(JSeparator.VERTICAL));
	    northButtonPane.add(new JLabel("RS-TI(ERX) "));
	    mstierx.addPropertyChangeListener("value", this);
	    northButtonPane.add(mstierx);
	    mstierx.setText("");
	    northButtonPane.add(new JSeparator(JSeparator.VERTICAL));
	    northButtonPane.add(new JLabel("VC4-TI(ERX) "));
	    vc4tierx.addPropertyChangeListener("value", this);
	    northButtonPane.add(vc4tierx);
	    vc4tierx.setText("");
	    northButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	   

		tables[1] = new JTable(new StmTableModel());
		ifTableContainer=new JPanel();
		ifTableContainer.setLayout(new BorderLayout());
		ifTableContainer.add(tables[0].getTableHeader(),BorderLayout.NORTH);
		if(LANContainer!=null)
			ifTableContainer.add(LANContainer,BorderLayout.SOUTH);
		tables[0].setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tables[1].setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tables[1].getColumnModel().getColumn(colTI).setPreferredWidth(160);
		tables[1].getColumnModel().getColumn(colSTMnum).setPreferredWidth(50);
		tables[1].getColumnModel().getColumn(colIF).setPreferredWidth(50);
		tables[1].getColumnModel().getColumn(colERX).setPreferredWidth(160);
		Dimension size0w=tables[0].getPreferredSize();
		Dimension size0h=tables[0].getPreferredScrollableViewportSize();
		// Shrinks each table's visible height to 65% of its default viewport height while keeping
		// its full preferred width; a 400 px default becomes 260 px.
		tables[0].setPreferredScrollableViewportSize(new Dimension(size0w.width,(int) (size0h.height*0.65)));
		size0w=tables[1].getPreferredSize();
		size0h=tables[1].getPreferredScrollableViewportSize();
		tables[1].setPreferredScrollableViewportSize(new Dimension(size0w.width,(int) (size0h.height*0.65)));
		JScrollPane ifView = new JScrollPane(tables[0]);
		ifView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ifView.setLayout(new ScrollPaneLayout());
		ifTableContainer.add(ifView,BorderLayout.CENTER);
		ifTableContainer.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2)); 
		stmTableContainer=new JPanel();
		stmTableContainer.setLayout(new BorderLayout());
		stmTableContainer.add(tables[1].getTableHeader(),BorderLayout.PAGE_START);
		JScrollPane stmView = new JScrollPane(tables[1]);
		stmView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		stmView.setLayout(new ScrollPaneLayout());
		stmTableContainer.add(stmView,BorderLayout.CENTER);
		stmTableContainer.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2)); 
		// Saved so the focus listeners can restore the normal selection colour after painting it
		// gray on focus loss.
		selColorInFocus=tables[0].getSelectionBackground();
		
		

		southButtonPane = new JPanel();
	    southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
	    southButtonPane.add(send);
	    southButtonPane.add(new JSeparator(JSeparator.VERTICAL));
	    southButtonPane.add(tiRx);
	    southButtonPane.add(new JSeparator(JSeparator.VERTICAL));
	    southButtonPane.add(stmAlarms);
	    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	    
		setLayout(new BorderLayout());
		add(northButtonPane,BorderLayout.NORTH);
		add(ifTableContainer,BorderLayout.WEST);
		add(stmTableContainer,BorderLayout.EAST);
		add(southButtonPane,BorderLayout.SOUTH);
		
		tables[0].getTableHeader().setReorderingAllowed(false);
		tables[0].setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		final ListSelectionModel ifrowSM = tables[0].getSelectionModel();
		final ListSelectionModel ifcolSM = tables[0].getColumnModel().getSelectionModel();
		tables[0].setCellSelectionEnabled(true);
		tables[0].setColumnSelectionAllowed(true);
		
		TableCellRenderer ir=new GetSelectedRender();		
		tables[0].getColumnModel().getColumn(colIFnum).setCellRenderer(ir);
		ir=new StmColorRender(true);		
		tables[0].getColumnModel().getColumn(colTS).setCellRenderer(ir);
		tables[1].getTableHeader().setReorderingAllowed(false);
		tables[1].setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);		
		final ListSelectionModel stmrowSM = tables[1].getSelectionModel();
		final ListSelectionModel stmcolSM = tables[1].getColumnModel().getSelectionModel();
		tables[1].setCellSelectionEnabled(true);
		tables[1].setColumnSelectionAllowed(true);
		
		ir=new GetSelectedRender();
		tables[1].getColumnModel().getColumn(colSTMnum).setCellRenderer(ir);
		ir=new StmColorRender(true);
		tables[1].getColumnModel().getColumn(colIF).setCellRenderer(ir);
		
		
		
		
		// When tables[0] gains focus, its current cell is re-read into the selection fields, the
		// normal colour returns, Get selected is enabled and Put selection disabled; losing focus
		// grays the selection so it stays visible while the other table is used.
		tables[0].addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
		    {
		    selectedMinRow[0] = tables[0].getSelectedRow();
		    selectedCol[0] = tables[0].getSelectedColumn();
		    tables[0].setSelectionBackground(selColorInFocus);
		    ((JMenuItem)(popupCross.getComponent(0))).setEnabled(true);
		    ((JMenuItem)(popupCross.getComponent(1))).setEnabled(false);
		    if(bidir)     ((JMenuItem)(popupCross.getComponent(2))).setEnabled(validSel[1]);
		    }
		    public void focusLost(FocusEvent e)
		    {
		    	tables[0].setSelectionBackground(Color.GRAY);
		    }
		});
		// Mirror of the tables[0] listener: Get selected is disabled here, while Put selection,
		// and with bidir the one-direction Put at index 2, are enabled only once validSel[0] marks
		// a Get on tables[0].
		tables[1].addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
		    {
		    selectedMinRow[1] = tables[1].getSelectedRow();
		    selectedCol[1] = tables[1].getSelectedColumn();
		    tables[1].setSelectionBackground(selColorInFocus);
		    ((JMenuItem)(popupCross.getComponent(0))).setEnabled(false);
		    ((JMenuItem)(popupCross.getComponent(1))).setEnabled(validSel[0]);
		    if(bidir)     ((JMenuItem)(popupCross.getComponent(2))).setEnabled(validSel[0]);
		    }
		    public void focusLost(FocusEvent e)
		    {
		    	tables[1].setSelectionBackground(Color.GRAY);
		    }
		});
		
		
		// Row and column selection are watched separately; each records its part of the selection,
		// drops any Get mark for this table and calls showConnection. An empty selection keeps the
		// old values but still calls showConnection.
		ifrowSM.addListSelectionListener(new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
		      //If cell selection is enabled, both row and column change events are fired
		    	if (e.getValueIsAdjusting()) return;
	      
		    	ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		      
		    	if (!lsm.isSelectionEmpty()) {
		    		
		    	   selectedMinRow[0] = lsm.getMinSelectionIndex();
		    	   selectedMaxRow[0] = lsm.getMaxSelectionIndex();
		    	   validSel[0]=false;
		    	}
		    	showConnection( 0);
		    }
		});
		ifcolSM.addListSelectionListener(new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
		      //If cell selection is enabled, both row and column change events are fired
		    	if (e.getValueIsAdjusting()) return;
	      
		    	ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		    	 
		    	if (!lsm.isSelectionEmpty()) {

		    	   selectedCol[0] = lsm.getMinSelectionIndex();
		    	   validSel[0]=false;
	      
		    	}
		    	showConnection( 0);	      
		    }
		});
		// Same handling for tables[1]: selectedMinRow[1] and selectedMaxRow[1] bound the row range
		// a Put or Clear will use.
		stmrowSM.addListSelectionListener(new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
		      //Row selection changed
		    	if (e.getValueIsAdjusting()) return;

		    	ListSelectionModel lsm = (ListSelectionModel)e.getSource();

		    	if (!lsm.isSelectionEmpty()) {

		    	   selectedMinRow[1]= lsm.getMinSelectionIndex();
		    	   selectedMaxRow[1]= lsm.getMaxSelectionIndex();
		    	   validSel[1]=false;

		    	}
		    	showConnection( 1);
		    }
		});
		stmcolSM.addListSelectionListener(new ListSelectionListener()
		{
			    public void valueChanged(ListSelectionEvent e)
			    {
			      //Column selection changed
			    	if (e.getValueIsAdjusting()) return;

			    	ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			    	 
			    	if (!lsm.isSelectionEmpty()) {

			    	   selectedCol[1]= lsm.getMinSelectionIndex();
			    	   validSel[1]=false;

			    	}
			    	showConnection( 1);        

			    }
		});
		    
		
		
		// Copies edits of tables[0] into iFsel and ts and marks the configuration changed. Only
		// single-cell UPDATE events match a case; an event for all columns carries column -1 and
		// falls through the switch.
		tables[0].getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e) 
			{
				if(!listenTable)return;
				if (e.getType() == TableModelEvent.UPDATE)
				{
					int col = e.getColumn();
					int row=e.getFirstRow(); 
					switch (col) 
					{
					case colSelIF:
									// The value is parsed from its string form, so "true" gives 1
									// and anything else 0.
									iFsel[row]=Boolean.valueOf(tables[0].getValueAt(row, col).toString())?1:0;
									send.setBackground(Color.GREEN);
								break;
					case colTS:
								ts[row]=  tables[0].getValueAt(row, col).hashCode();// is list number
								send.setBackground(Color.GREEN);
							 break;
					}
				}
			}
		});
		

		
		// Copies edits of tables[1] into IF, tiTX and tiERX. A trace longer than 15 characters is
		// cut and written back; that setValueAt fires this listener again with the 15-character
		// text, which then passes unchanged, so duplicateTiTx or duplicateTiERX runs on both
		// passes.
		tables[1].getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e) {
				if(!listenTable)return;
				if (e.getType() == TableModelEvent.UPDATE) 
				{
					int col = e.getColumn();
					int row=e.getFirstRow(); 
					switch (col) 
					{
				
					case colIF:
								IF[row]=  tables[1].getValueAt(row, col).hashCode();// is list number
								send.setBackground(Color.GREEN);
								break;
					case colTI:
								tiTX[row]=  tables[1].getValueAt(row, col).toString();
								if(tiTX[row].length()>15)
								{
									tiTX[row]=tiTX[row].substring(0, 15);
									tables[1].setValueAt(tiTX[row], row, col );
								}
								duplicateTiTx(row);
								send.setBackground(Color.GREEN);
							 	break;
					case colERX:
								tiERX[row]=  tables[1].getValueAt(row, col).toString();
								if(tiERX[row].length()>15)
								{
									tiERX[row]=tiERX[row].substring(0, 15);
									tables[1].setValueAt(tiERX[row], row, col );
								}
								duplicateTiERX(row);
								send.setBackground(Color.GREEN);
							 	break;
					}
				}
			}
		});
		// Opens the popup on tables[1] only when its last selected column is the number column;
		// wherePopup is set first so the menu actions know which table they act on. Both press and
		// release are checked because platforms differ on which one is the popup trigger.
		tables[1].addMouseListener(new MouseListener() 
		{
		    public void mouseClicked(MouseEvent e) {}
		    public void mouseEntered(MouseEvent e) {}
		    public void mouseExited(MouseEvent e) {}
		    public void mousePressed(MouseEvent e) 
		    {
		    	maybeShowPopup(e);
		    }
		    public void mouseReleased(MouseEvent e) 
		    {
		    	maybeShowPopup(e);
		    }
		    private void maybeShowPopup(MouseEvent e) 
		    {
		    	 if (e.isPopupTrigger()) 
		    	 {		    		
		    		wherePopup=1;
		    		if(selectedCol[wherePopup]==colSTMnum)        	
		    			popupCross.show(e.getComponent(), e.getX(), e.getY());
		         }
		    }
		});
		
		// Same for tables[0], gated on its own number column.
		tables[0].addMouseListener(new MouseListener() 
		{
			
		    public void mouseClicked(MouseEvent e) {}
		    public void mouseEntered(MouseEvent e) {}
		    public void mouseExited(MouseEvent e) {}
		    public void mousePressed(MouseEvent e) 
		    {
		    	maybeShowPopup(e);
		    }
		    public void mouseReleased(MouseEvent e) 
		    {
		    	maybeShowPopup(e);
		    }
		    private void maybeShowPopup(MouseEvent e) 
		    {
		    	 if (e.isPopupTrigger()) 
		    	 {		    		
		    		wherePopup=0;
		    		if(selectedCol[wherePopup]==colIFnum)        	
		    			popupCross.show(e.getComponent(), e.getX(), e.getY());
		         }
		    }
		});
		
	}
	/**
	 * Pads str on the right with padChar up to size characters; longer strings come back uncut,
	 * and null starts as a single pad character. For example padRight("AB", 5, '*') gives "AB***".
	 */
	public static String padRight(String str, int size, char padChar)
	{
		if(str==null)str=Character.toString(padChar);
		StringBuffer padded = new StringBuffer(str);
		while (padded.length() < size) 
		{
			padded.append(padChar);
		}
		return padded.toString();
	}
	/**
	 * CrossItemListener tells items apart by mnemonic, but the focus listeners enable items by
	 * index 0, 1 and 2, so this order must stay: with bidir, index 2 is the one-direction Put;
	 * without it, index 2 is Clear selected and the listeners leave it alone. Cancel gets no
	 * listener, so choosing it only closes the menu.
	 */
	public void createCrossPopupMenu() 
	{
	    	    
	        //Create the popup menu.
		 popupCross = new JPopupMenu();
	        JMenuItem menuItem = new JMenuItem("Get selected", KeyEvent.VK_1);
	        menuItem.addActionListener(new CrossItemListener());
	        popupCross.add(menuItem);     
	      
	        menuItem = new JMenuItem("Put selection", KeyEvent.VK_2);
	        menuItem.addActionListener(new CrossItemListener());       
	        popupCross.add(menuItem);
	        if(bidir)
	        {
	        	menuItem = new JMenuItem("Put selection - one direction", KeyEvent.VK_5);
		        menuItem.addActionListener(new CrossItemListener());       
		        popupCross.add(menuItem);
	        }
	        menuItem = new JMenuItem("Clear selected", KeyEvent.VK_3);
	        menuItem.addActionListener(new CrossItemListener());
	        popupCross.add(menuItem);
	        if(bidir)
	        {	        
	        	menuItem = new JMenuItem("Clear selected - one direction", KeyEvent.VK_6);
		        menuItem.addActionListener(new CrossItemListener());
		        popupCross.add(menuItem);
	        }	        	  
	        
	        popupCross.addSeparator();
	        popupCross.addSeparator();
	        menuItem = new JMenuItem("Cancel", KeyEvent.VK_4);//doNothing
	        popupCross.add(menuItem);
	       
	}
	public void clearSel(int i)
	{
		tables[i].clearSelection();
	}
	/**
	 * Highlights in the other table the row that the focused table's selected row links to. It
	 * acts only for the focus owner and only when the number column is selected; unless the other
	 * table holds a Get mark, its selection is cleared first. The link is 1-based and 0 means
	 * none: TS 5 in tables[0] selects row 4 of tables[1].
	 */
	private void showConnection( int src)
	{

		 if( tables[src].isFocusOwner() )
		 {
			int colSrcn,colSrc,colDestn; 
			if(src==0)
			{
				colSrcn=colIFnum ;
				colSrc=colTS;
				colDestn=colSTMnum;			
			}
			else
			{ 
				colDestn=colIFnum ;	
				colSrcn=colSTMnum;			
				colSrc=colIF;
			}
			int dest =src^1 ;
			if( selectedCol[src]==colSrcn )
			{
				
				if(!validSel[dest]) clearSel(dest);				
				// For an Integer cell, hashCode is its int value, so this reads the link number.
				int jt=tables[src].getValueAt(selectedMinRow[src], colSrc).hashCode();			
				if(jt!=0 && !validSel[dest])
				{
					jt--;
					tables[dest].changeSelection(jt,colDestn, false, false);
				}

			}
		  }	 
	}

	/**
	 * Links the source rows selectedMinRow..selectedMaxRow[src] to the other table from its
	 * selectedMinRow[dest] on, extending the dest selection row by row; with dir the back links go
	 * into the source too. Source rows 2..4 onto dest row 10 store 3, 4, 5 in dest rows 10..12
	 * and, with dir, 11, 12, 13 in source rows 2..4. Each setValueAt passes through the model
	 * listeners, so the shared arrays follow.
	 */
	public void autoFillTable( int src, boolean dir) {
		int colSrcn,colSrc,colDestn, colDest; 
		if(src==0)
		{
			colSrcn=colIFnum ;
			colSrc=colTS;
			colDestn=colSTMnum;		
			colDest=colIF;
		}
		else
		{ 
			colDestn=colIFnum ;	
			colSrcn=colSTMnum;			
			colSrc=colIF;
			colDest=colTS;
		}

		int dest= src^1 ;

		int minRowSrc=selectedMinRow[src];
		int maxRowSrc=selectedMaxRow[src];
		int minRowDest=selectedMinRow[dest]; 

		for(int i=minRowSrc; i<=maxRowSrc; i++)
		{
			tables[dest].changeSelection(minRowDest+(i-minRowSrc),colDestn, false, true);
			tables[dest].setValueAt(i+1, minRowDest+(i-minRowSrc), colDest);
			if(dir)
			tables[src].setValueAt(minRowDest+(i-minRowSrc)+1, i, colSrc);
		}
		// Extends the source selection to its last row in the number column, so the whole range
		// shows as selected.
		tables[src].changeSelection(maxRowSrc,colSrcn, false, true);
	}
	/**
	 * Strips only trailing padChar characters: with '*' as pad, "AB**" gives "AB", and a string
	 * made only of pad characters gives an empty string.
	 */
	String padchartrim(String s)
	{
		char ca[]=s.toCharArray();
		int l=ca.length;
		int t=l;
		for(int i=0;((i<l)&&(ca[l-i-1]==padChar));i++)
			t--;
		return s.substring(0,t);
	}
	/**
	 * Fills the tables and fields from Stm.cfgMem. Byte 2047 holds padChar; row i has a 16-byte TX
	 * trace at i*16 and an ERX trace at 1024+i*16, each 15 text bytes then a Checksum byte, and
	 * its IF link at 2176+i; four more 16-byte traces start at 2048, 2064, 2080 and 2096. Row 2
	 * reads its TX text from bytes 32..46.
	 */
	public void loadCfg() 
	{
		padChar=(char) Stm.cfgMem[2047];
		for(int i=0;i<63;i++)
		{
			tiTX[i]=padchartrim(new String (Stm.cfgMem,i*16, 15 ));			
			tables[1].setValueAt(tiTX[i], i, colTI );
			tiERX[i]=padchartrim(new String (Stm.cfgMem,1024+i*16, 15 ));
			tables[1].setValueAt(tiERX[i], i, colERX );
			IF[i]=Stm.B2I(Stm.cfgMem[2176+i]);		
			tables[1].setValueAt(IF[i], i, colIF );
		}
		mstitx.setText(padchartrim(new String (Stm.cfgMem,2048, 15 )));
		vc4titx.setText(padchartrim(new String (Stm.cfgMem,2064, 15 )));
		mstierx.setText(padchartrim(new String (Stm.cfgMem,2080, 15 )));
		// Only the two ERX traces at 2080 and 2096 are checked: the text is re-padded to 15
		// characters and compared with its stored Checksum byte, and a mismatch blanks the field.
		byte b[] = padRight(mstierx.getText(),15,padChar).getBytes();
		if(Stm.cfgMem[2095] != Checksum(b))
			mstierx.setText("");		
		vc4tierx.setText(padchartrim(new String (Stm.cfgMem,2096, 15 )));
		b =padRight(vc4tierx.getText(),15,padChar).getBytes();
		if(Stm.cfgMem[2111]!= Checksum(b))
			vc4tierx.setText("");
		// Baselines for propertyChange, taken after the checks so a blanked field also counts as
		// unchanged.
		mstitxst=mstitx.getText();
		vc4titxst= vc4titx.getText();
		mstierxst= mstierx.getText();
		vc4tierxst= vc4tierx.getText();
		// The setValueAt calls above can turn the send button green through the model listeners;
		// this task is queued on the event thread after them to restore the normal colour, and it
		// sleeps 300 ms on that thread first.
		SwingUtilities.invokeLater(new Runnable() 
		{
				public void run() 
				{
					try {Thread.sleep(300);} catch (InterruptedException e) {e.printStackTrace();}
					send.setBackground(sendColor);
				}
		});
	}
	/**
	 * Returns a check byte over b: a leading 0x80 is processed first, then each byte of b, each
	 * xor-ed into the running value and shifted eight times, xor-ing in 0x12 whenever bit 7 was
	 * set and clearing bit 0 after every shift. The result is shifted down to 7 bits with bit 7
	 * set, so it always lies in 0x80..0xFF.
	 */
	byte Checksum(byte b[])
	{
		int i,j, crc = 0;
		for(i = 0; i < b.length+1; i++)
		{
			if(i>0)
			{
				crc = b[i-1] ^ crc;	    
			}
			else
			{
				crc = 0x80 ^ crc;    
			}
			for(j = 0; j < 8; j++)
			{
				if ((crc & 0x80) != 0) 
				{
					crc = ((crc << 1) ^ 0x12);
				}
				else 
				{
					crc <<= 1;
				}
				crc &= 0xFE;
			}
		}
		crc>>=1;
		crc &= 0x7F;
		crc |= 0x80;
		return (byte) crc;
	}
	/**
	 * Writes the tables and fields back into Stm.cfgMem in the layout loadCfg reads: each trace
	 * padded to 15 characters and stored with bit 7 cleared, followed by a Checksum byte computed
	 * from the padded bytes, and each IF link as one byte.
	 */
	public void applyButton_actionPerformed() 
	{	
		for(int i=0;i<63;i++)
		{
			  
			   byte b[] =padRight(tiTX[i],15,padChar).getBytes();
			   for(int j=0;j<15;j++)
			   {
				   Stm.cfgMem[i*16+j]=(byte)(b[j]&0x7F);
			   }	
			   Stm.cfgMem[i*16+15]=Checksum(b);
			   
			   b =padRight(tiERX[i],15,padChar).getBytes();
			   for(int j=0;j<15;j++)
			   {
				   Stm.cfgMem[i*16+1024+j]=(byte)(b[j]&0x7F);
			   }
			   Stm.cfgMem[i*16+1039]=Checksum(b);
			   Stm.cfgMem[2176+i]= (byte)IF[i];
	    } 
		byte b[] =padRight(mstitx.getText(),15,padChar).getBytes();		
		for(int j=0;j<15;j++)
		{
			Stm.cfgMem[j+2048]=(byte)(b[j]&0x7F);
		}	
		Stm.cfgMem[2063]=Checksum(b);
		b =padRight(vc4titx.getText(),15,padChar).getBytes();		
		for(int j=0;j<15;j++)
		{
			Stm.cfgMem[2064+j]=(byte)(b[j]&0x7F);
		}
		Stm.cfgMem[2079]=Checksum(b);

		// A blank ERX field is not stored as text; 16 bytes are copied in from 2784 or 2800
		// instead. These copies must run before the final loop, which zeroes 2784..3839.
		if(mstierx.getText().trim().length()>0)
		{
			b =padRight(mstierx.getText(),15,padChar).getBytes();

			for(int j=0;j<15;j++)
			{
				Stm.cfgMem[2080+j]=(byte)(b[j]&0x7F);
			}
			Stm.cfgMem[2095]=Checksum(b);
		}
		else
		{
			for(int j=0;j<16;j++)	Stm.cfgMem[2080+j]=Stm.cfgMem[2784+j];
		}
		if(vc4tierx.getText().trim().length()>0)
		{
			b =padRight(vc4tierx.getText(),15,padChar).getBytes();
			for(int j=0;j<15;j++)
			{
				Stm.cfgMem[2096+j]=(byte)(b[j]&0x7F);
			}
			Stm.cfgMem[2111]=Checksum(b);
		}
		else
		{ 
			for(int j=0;j<16;j++)
			Stm.cfgMem[2096+j]=Stm.cfgMem[2800+j];
		}

		for(int j = 2784;j<3840;j++) Stm.cfgMem[j]=0;  //Fill barrier
	}
   
	
/**
 * Fixed 63-row model for tables[1]: column 0 holds the 1-based row number, column 1 the IF link (0
 * for none), columns 2 and 3 the trace strings, empty at first. Every setValueAt fires a cell
 * update, which drives the listener added in StmCrossInit.
 */
class StmTableModel extends AbstractTableModel {
	
		private String[] columnNames = { "TS No", "I/F", "TU-TI(TX)", "TU-TI(ERX)" };
				
		private Object[][] data = new Object[63][4];

		StmTableModel() 
		{
			for(int i=0;i<63;i++) 
			{
				data[i][0]=i+1;
				data[i][1]=0;	
				data[i][2]="";
				data[i][3]="";	
			}
		}

		public int getColumnCount() 
		{
			return columnNames.length;
		}

		public int getRowCount() 
		{
			return data.length;
		}

		public String getColumnName(int col) 
		{
			return columnNames[col];
		}

		public Object getValueAt(int row, int col)
		{
			return data[row][col];
		}

    /*
     * JTable uses this method to determine the default renderer
     * editor for each cell.
     */
    public Class getColumnClass(int c) 
    {
        // Row 0 decides the class, giving Integer for columns 0 and 1 and String for the traces,
        // so row 0 must never hold null.
        return getValueAt(0, c).getClass();
    }
    /*
     * Only the trace identifier columns are editable.
     */
    public boolean isCellEditable(int row, int col)
    {
        if (col == colTI || col == colERX)
        {
            return true;
        }
        else 
        {
            return false;
        }
    }

    public void setValueAt(Object value, int row, int col)
    {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }
}
  /**
   * Writes the configuration into Stm.cfgMem first, then hands a Download to ProgressBar with
   * Send_Adapter receiving the result.
   */
  class StmCross_send_actionAdapter implements java.awt.event.ActionListener
  {
	    public void actionPerformed(ActionEvent e)    
	    {
	    	applyButton_actionPerformed();        
	        ProgressBar.go(new Download(0,20,128), new Send_Adapter());
       
	    }
  }
  /**
   * Starts an Upload through ProgressBar whose result goes to AfterTIRxAdapter.
   */
  class StmCross_tiRx_actionAdapter implements java.awt.event.ActionListener
  {
	    public void actionPerformed(ActionEvent e)    
	    {
	    	ProgressBar.go(new Upload(2688,9,128), new AfterTIRxAdapter());	    	
	    }
  }
  
  /**
   * On an "OK" result, clears Stm.components, queues disabling of the configuration and split-pane
   * components on the event thread, and opens the TU_RX window.
   */
  class AfterTIRxAdapter implements ActionListener
  {
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getActionCommand()=="OK") 
		{
			 Stm.components.clear();
			 SwingUtilities.invokeLater(new Runnable() 
			 {
				public void run() 
				{
					if(Stm.crossFrame!=null) Stm.setDisabledAll(Stm.deviceCfg.getComponents());
					Stm.setDisabledAll(Stm.splitPane.getComponents());
				}
			});
            TU_RX.createAndShowGUI();		        	
    	}	 
	}
  }    
  /**
   * Restores the send button's normal colour once the download reports "OK"; any other result
   * leaves the colour as it is.
   */
  class Send_Adapter implements ActionListener
  {

	public void actionPerformed(ActionEvent e)
	{
			
		String st=e.getActionCommand();	
	
		if(st=="OK")
		{
		  send.setBackground(sendColor);
		}
		
	}  
  }
  /**
   * Acts on the chosen popup item, identified by its mnemonic, for the table in wherePopup. A Put
   * copies from the opposite table, the one holding the Get, into this one.
   */
  class CrossItemListener implements ActionListener 
  {
	  public void actionPerformed(ActionEvent e) 
	 {
		  int 	colSrcn ; 
		  if(wherePopup==0)	colSrcn=colIFnum ;							
		  else colSrcn=colSTMnum;
		  
		  int wherePopupOpposite =wherePopup ^ 1;
	
		  int mn =((JMenuItem)e.getSource()).getMnemonic();	
		  if(mn == KeyEvent.VK_1)
		  {
			  if( selectedCol[wherePopup]==colSrcn )  validSel[wherePopup]=true;//None selected columns trap 
		  }
		  
		  // Put is refused when its last target row would reach index 63: the target start plus
		  // the source span must stay below 63. Start 60 with source rows 5..7 gives 62 and
		  // passes; start 61 gives 63 and shows the message.
		  if(mn==KeyEvent.VK_2)
			  if(selectedMinRow[wherePopup]+(selectedMaxRow[wherePopupOpposite]- selectedMinRow[wherePopupOpposite] )<63)
			  { 
				  if(checkOverlaping( wherePopupOpposite,true)) 
				  {
					  autoFillTable( wherePopupOpposite,true);
					  send.setBackground(Color.GREEN);
				  }
			  }
			  else
			  {
				 JOptionPane.showMessageDialog(new JFrame(), "Operation exceeds timeslot 63");
			  }	  
		  // The else after this block binds to the mn==KeyEvent.VK_5 test, so the Clear branches
		  // run only for items other than the one-direction Put.
		  if(mn==KeyEvent.VK_5)
			  if(selectedMinRow[wherePopup]+(selectedMaxRow[wherePopupOpposite]- selectedMinRow[wherePopupOpposite] )<63)
			  { 
				  if(checkOverlaping( wherePopupOpposite,false)) 
				  {
					  autoFillTable( wherePopupOpposite,false);
					  send.setBackground(Color.GREEN);
				  }
			  }
			  else
			  {
				 JOptionPane.showMessageDialog(new JFrame(), "Operation exceeds timeslot 63");
			  }	  		  
		  else if(mn==KeyEvent.VK_3) 
		  {
			  // Clear acts on the table the popup was opened on; passing false clears in one
			  // direction only.
			  clearTimeslots(wherePopup,true);		  
			  send.setBackground(Color.GREEN);
		  }
		  else if(mn==KeyEvent.VK_6) // one direction
		  {
			  clearTimeslots(wherePopup,false);		  
			  send.setBackground(Color.GREEN);
		  }		  
	 }
  }
 
  /**
   * Marks the configuration changed when a trace field commits text that differs from what loadCfg
   * set, first cutting text longer than 15 characters back to 15.
   */
  public void propertyChange(PropertyChangeEvent e) 
  {
	  	JFormattedTextField textField=(JFormattedTextField) e.getSource();
	  	if(textField==mstitx&&mstitxst.equals(textField.getText()))return;
	  	if(textField==vc4titx&&vc4titxst.equals(textField.getText()))return;
	  	if(textField==mstierx&&mstierxst.equals(textField.getText()))return;
	  	if(textField==vc4tierx&&vc4tierxst.equals(textField.getText()))return;	  	
	  	String st=textField.getText();
		if(st.length()>15)
		{
			textField.setText(st.substring(0, 15));
		}
	 send.setBackground(Color.GREEN);
  }
 
}
