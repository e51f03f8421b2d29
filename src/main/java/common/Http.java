/*
 * Carries device traffic as HTTP requests to a server's Proxy endpoint. The headers give the
 * target address, port and local address, and whether an answer is expected. sendArray sends whole
 * frames and collects the reply into the inherited receive buffer. The single-byte sends expect no
 * answer. A 20-second Swing timer is restarted by every sendArray; when it fires, a single zero
 * byte is sent, and it repeats every 20 seconds until sendArray runs again.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.Timer;

class Http extends AnyCommunication implements ActionListener{
HttpIF parent;
Timer timer = new Timer(20000,this);

//-----------------------------------------------------------------------+
Http(HttpIF _parent) {
  parent = _parent;
}

@SuppressWarnings("deprecation")
public String httpSend(byte[] buffer,int len,String ret) {
 	// Becomes "OKAY" only when the whole exchange completes without an exception; any failure is
 	// printed and the call returns "NOT OKAY".
 	String status = "NOT OKAY";

  InputStream in = null;
  // The target is the host, plus ":port" only when the port is non-zero.
  String u = parent.getHostName();
  if (parent.getSocketDstPort() != 0 )
    u += ":"+Integer.toString(parent.getSocketDstPort());

  try {
 		URL	serverURL = new URL(u + "/" + Stm.httpDir + "/Proxy");
 		URLConnection serverCon = serverURL.openConnection();
 		// Both timeouts use the static LocalSession.timeoutDelay at call time, so a value raised
 		// elsewhere also applies here.
 		serverCon.setConnectTimeout(LocalSession.timeoutDelay);
 		serverCon.setReadTimeout(LocalSession.timeoutDelay);
 		serverCon.setDoInput(true);
 		serverCon.setDoOutput(true);
 		serverCon.setUseCaches(false);
 		serverCon.setDefaultUseCaches(false);
 		serverCon.setRequestProperty("Content-Type", "application/octet-stream");
 		serverCon.setRequestProperty("MuxAddress", Stm.iprmt);
 		serverCon.setRequestProperty("MuxPort", Stm.portrmt);
 		serverCon.setRequestProperty("MacAddr", Stm.localAddr);
    serverCon.setRequestProperty("Answer", ret);
 		OutputStream os = serverCon.getOutputStream();
 		os.write(buffer, 0, len);
 		os.flush();
 		os.close();
 		in = serverCon.getInputStream();
 		int length = 0;
 		// The reply is read only when "yes" was passed. Bytes beyond the capacity of
 		// receivedAnswer are read and discarded, and numOfReceivedBytes counts only the bytes
 		// kept.
 		if (ret.equals("yes")) {
     byte [] buff = new byte[4096];
     numOfReceivedBytes = 0;
 		 while ( (length = in.read(buff)) != -1 )
 		  if (length > 0) {
 		    for(int i = 0; i < length && numOfReceivedBytes < receivedAnswer.length; i++) {
 		      receivedAnswer[(numOfReceivedBytes++)] = buff[i];
 		    }
 		 }
 		}

  	status =  "OKAY";
 	}
  catch (MalformedURLException urlEx)
  {
  	System.out.println(urlEx);
  }
  catch (IOException e)
  {
  	System.out.println(e);
 	} finally {
 	  // Closes the response stream on both success and failure paths.
 	  if( in != null ) {
 	    try {
 	      in.close();
 	      in = null;
 	    } catch (IOException e) {
 	      e.printStackTrace();
 	    }
 	 	}
 	}
 	return status;
}
//-----------------------------------------------------------------------+
@Override
public String send(int output) {
  // The int is cut to its low byte before sending.
  return httpSend(new byte[] {(byte)output},1,"no");
}
//-----------------------------------------------------------------------+
@Override
public String send(byte output) {
  return httpSend(new byte[] {output},1,"no");
}
//-----------------------------------------------------------------------+
@Override
public String sendArray(short[] output, int lenght) {
  // The frame buffer holds 320 bytes, so lenght must not exceed 320; each short contributes only
  // its low byte.
  byte[] buffer = new byte[320];
  // Restarting here keeps the zero-byte send from firing while frames are flowing.
  timer.restart();

  for (int i = 0; i < lenght; i++)
  {
    buffer[i] = (byte) output[i];
  }
  return httpSend(buffer,lenght,"yes");
}
//-----------------------------------------------------------------------+
@Override
public void actionPerformed(ActionEvent e) {
  // The zero byte goes through send, which does not restart the timer, so it repeats every 20
  // seconds until sendArray is called.
  send(0);
}
}
