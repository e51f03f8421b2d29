/*
 * Loads per-slot description text into 15 slots and stores the 4096-byte configuration image,
 * either on the local disk or through an HTTP server when Stm.http is set. readFromFile parses
 * "key value" lines: a slot line picks the current slot, a brdid line sets that slot's board id,
 * and a numeric key adds an index/name Pair to that slot's list. getIndex and getName then read
 * those pairs back by slot and position. Each read clears all slots first, and always ends by
 * queuing an InitCross on the Swing event thread, even when the read fails.
 */
package common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

//=======================================================================+
public class Descriptions {
//-----------------------------------------------------------------------+
  public int boardId[];
  /**
   * Parallel per-slot storage, both indexed 0..14 for slot numbers 1..15 as they appear in the
   * text; each list holds Pair objects in file order.
   */
  public ArrayList[] list;

  /**
   * Creates all 15 lists up front so that clearAll, add and the getters never meet a null list.
   */
  public Descriptions() {
    list = new ArrayList[15];
    boardId = new int[15];
    for (int i=0;i<15;i++) {
      boardId[i] = 0;
      list[i] = new ArrayList();
    }
  }
//-----------------------------------------------------------------------+
// If fullPath, filePathDescr is a full path (drive/path/fileName);
// otherwise it is read from the configuration directory or over HTTP.
//-----------------------------------------------------------------------+
@SuppressWarnings("deprecation")
public void readFromFile(String filePathDescr,String filePathDescr2,
    boolean fullPath) {
    // Current 1-based slot; 0 means no slot line has been seen yet, so lines before the first slot
    // line are skipped.
    int slot = 0;
    // Earlier content is dropped, so a failed read leaves the slots partly filled or empty rather
    // than stale.
    clearAll();

    // The remote path asks the server for the text named in the two headers; the request uses the
    // connection's default method, and the second name is sent only here.
    if( Stm.http && !fullPath ) {
      String base = HttpIF.hostName;
      if( HttpIF.socketDstPort != 0 )
        base += ":" +Integer.toString(HttpIF.socketDstPort);
  		try {
  		  URL url = new URL(base + "/" + Stm.httpDir + "/SendText");
  		  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
  		  conn.setDoInput(true);
  		  conn.setRequestProperty("Content-Type", "application/octet-stream");
  		  conn.setRequestProperty("Transfer-File-Name",filePathDescr);
  		  conn.setRequestProperty("Transfer-File-Name2",filePathDescr2);

  			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = in.readLine()) != null) {
  				System.out.println(line);
  				int length = line.length();
          if (length > 0) {
            // Splits at the first whitespace only, so a name may hold spaces; "5 Line A" gives key
            // "5" and value "Line A".
            String[] parts = line.split("\\s",2);
            // A line with no whitespace has no value and is skipped.
            if (parts.length < 2) continue;
            parts[0] = parts[0].trim();
            parts[1] = parts[1].trim();
            if(parts[0].length() > 0 &&
                parts[1].length() > 0) {
              // Example trace: "slot 2", then "brdid 7", then "5 Line A" sets boardId[1] = 7 and
              // adds Pair(5, "Line A") to list[1]. A slot number must lie in 1..15 to address the
              // arrays. A non-numeric value throws NumberFormatException, which ends the read at
              // that line and keeps the entries parsed so far.
              if( parts[0].equalsIgnoreCase("slot") )
                slot = Integer.parseInt(parts[1]);
              else if( parts[0].equalsIgnoreCase("brdid") &&
                  (slot > 0) )
                boardId[slot-1] = Integer.parseInt(parts[1]);
              else if (slot > 0){
                int index = Integer.parseInt(parts[0]);
                this.add(slot-1,index,parts[1]);
              }
            }
          }
  			}
  			in.close();
  	  } catch (IOException | NumberFormatException e) {
  	    e.printStackTrace();
  	  } finally {
        // Runs whether or not the download succeeded, so the follow-up on the event thread always
        // happens.
        SwingUtilities.invokeLater(new InitCross());
      }
    }
    else {
      // A relative name is resolved against the configuration directory; with fullPath the
      // caller's path is used as given.
      if( !fullPath )
        filePathDescr = Stm.dirForCfgFiles + File.separatorChar + filePathDescr;

      try (FileReader file = new FileReader(filePathDescr)) {
        BufferedReader input =
          new BufferedReader(file);
        String line;
        while ((line = input.readLine()) != null ) {
          int length = line.length();
          if (length > 0) {
            String[] parts = line.split("\\s",2);
            if (parts.length < 2) continue;
            parts[0] = parts[0].trim();
            parts[1] = parts[1].trim();
            if(parts[0].length() > 0 &&
                parts[1].length() > 0) {
              if( parts[0].equalsIgnoreCase("slot") )
                slot = Integer.parseInt(parts[1]);
              else if( parts[0].equalsIgnoreCase("brdid") &&
                  (slot > 0) )
                boardId[slot-1] = Integer.parseInt(parts[1]);
              else if (slot > 0){
                int index = Integer.parseInt(parts[0]);
                this.add(slot-1,index,parts[1]);
              }
            }
          }
        }
        input.close();
      }
      catch (FileNotFoundException ex) {
        System.out.println(ex);
      }
      catch (IOException ioEx) {
        System.out.println(ioEx);
      } catch (NumberFormatException e) {
        System.out.println(e);
      } finally {
        SwingUtilities.invokeLater(new InitCross());
      }
    }
  }
//-----------------------------------------------------------------------+
// Write Configuration to local text file
//-----------------------------------------------------------------------+
public void writeCfgFile(String filePathCfg){

  // The local branch writes exactly the first 4096 bytes of Stm.cfgMem to the named file in the
  // configuration directory, replacing what was there.
  if( !Stm.http )
  try{
     FileOutputStream file =
       new FileOutputStream(Stm.dirForCfgFiles + File.separatorChar + filePathCfg);

     DataOutputStream out = new DataOutputStream(file);
     out.write(Stm.cfgMem,0,4096);
     out.flush();
     out.close();
  }
  catch(IOException IOE) {
    System.out.println(IOE);
  }
  else {
    String base = HttpIF.hostName;
    if( HttpIF.socketDstPort != 0 )
      base += ":" +Integer.toString(HttpIF.socketDstPort);
  	try {
  	  URL url = new URL(base + "/" + Stm.httpDir + "/ReceiveFile");

  	  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
  	  // The remote branch PUTs the same 4096 bytes, and the header tells the server which file
  	  // name to store them under.
  	  conn.setRequestMethod("PUT");
  	  conn.setDoOutput(true);
  		conn.setDoInput(true);
  	  conn.setUseCaches(false);
  	  conn.setRequestProperty("Content-Type", "application/octet-stream");
  	  conn.setRequestProperty("Transfer-File-Name",filePathCfg);
  		OutputStream out = conn.getOutputStream();
  	  out.write(Stm.cfgMem, 0, 4096);
  		out.close();
  		// A status other than 200 is only reported on stderr; the caller is not told.
  		if( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
       	System.err.println(conn.getResponseMessage());
  	} catch (IOException e) {
  	  e.printStackTrace();
    }
  }
}

//-----------------------------------------------------------------------+
  public void clearAll() {
    // Resets every slot, leaving the 15 lists in place for reuse.
    for (int i=0;i<15;i++) {
      list[i].clear();
      boardId[i] = 0;
    }
  }
//-----------------------------------------------------------------------+
  public void add(int slot,int index,String name) {
    // Empty names and names starting with a backtick are not stored, so they never take a position
    // in the slot's list.
    if (name.length() > 0)
      if (!name.substring(0,1).equalsIgnoreCase("`"))
        list[slot].add(new Pair(index,name));
  }
//-----------------------------------------------------------------------+
  public int getIndex(int slot, int elem) {
    // elem is the position in the slot's list, not the index read from the file; an elem outside
    // the list throws.
    return ((Pair)list[slot].get(elem)).index;
  }
//-----------------------------------------------------------------------+
  public String getName(int slot, int elem) {
    // Blanks a name that starts with a backtick; add already rejects these, so this covers pairs
    // stored by other means.
    String str = ((Pair)list[slot].get(elem)).name;
    if (str.length() > 0)
      if (str.substring(0,1).equalsIgnoreCase("`"))
        str = "";
    return str;
  }
//-----------------------------------------------------------------------+
  class Pair {
    /**
     * One description entry: the numeric key from the text and the name that followed it.
     */
    int index = 0;
    String name = "";

    Pair(int _index, String _name) {
    index = _index;
    name = _name;
  }
  }
}
