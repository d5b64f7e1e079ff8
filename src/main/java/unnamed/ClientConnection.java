package unnamed;

import com.sun.portal.proxylet.applet.ProxyletApplet;

import java.applet.Applet;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;

import netscape.javascript.JSObject;

import sun.plugin.net.proxy.PluginProxyManager;

/**
 * The Class <code>ClientConnection</code> implemented as thread creates socket
 * streams to process the HTTP request.
 */
public class ClientConnection implements Runnable {

	private Applet applet;
	
	private Socket socket = null; // ProxyServer Socket

	private ProxyServer server = null; // ProxyServer

	/**
	 * Gets the pac script as a byte array
	 * 
	 * @return pac script
	 */
	private byte[] getPacScript() {
		return ProxyConfig2.getPacText().getBytes();		
	}

	/**
	 * Instantiates ClientConnection as a new thread.
	 * 
	 * @param s
	 *            the socket for the connection
	 * @param server
	 *            the proxy server that spawned the new thread
	 * @param applet 
	 *            the applet the proxy runs in
	 */
	public ClientConnection(Socket s, ProxyServer server, Applet applet){
		this.socket = s;
		this.server = server;
		this.applet = applet;
	}

	public void run() {
		
		try {
			ProxyInputStream is = new ProxyInputStream(socket.getInputStream());
			OutputStream os = socket.getOutputStream();

			HttpMessage request = new HttpMessage();
			request.read(is);
   			String firstline = request.getFirstLine();
   			Log.info("firstLine "+firstline);
   			// ..  /www.amazon.com/index.html HTTP/1.1
   			request.setPath(firstline.substring(firstline.indexOf(" "),firstline.lastIndexOf(" ")).trim());// protocol://domain/path?query
   			
			// The marker may appear anywhere in the request line, and this test comes first, so
			// any URL containing /proxy.pac gets the PAC script.
			if (firstline.indexOf("/proxy.pac") != -1) {
				Log.info("Request for PAC file");
				writePacResponse(request, os);
				is.close();
				os.close();
				
			} else if (firstline.indexOf("/closesocket") != -1) {
				is.close();
				os.close();			
				// The server stops before the applet. destroy calls stop again, which finds
				// nothing left to do.
				server.stop();
				applet.stop();
				applet.destroy();
			 } else if (firstline.indexOf("/UI/Logout") != -1) {
				Log.info("Logout Message. Close the applet ");
				JSObject win = ((ProxyletApplet)applet).getWindow();
				// Reset the proxy Settings..
				win.call("resetProxysetting", null);
				// The browser's proxy settings are reset, and two seconds pass, before the
				// redirect is written.
				Thread.sleep(2000);
				writeLogoutRedirect(request, os);
				is.close();
				os.close();			
				server.stop();
				applet.stop();
				win.call("closeAppletWindow", null);
				applet.destroy();
				// PluginProxyManager exists only in Sun's plugin. Class.forName throws first where
				// it is missing, and the catch skips the reset.
				if (ProxyConfig2.getVendorKind().is(VendorKind.SUN)) {
					try {
						String javaVersion = System.getProperty("java.version");
						System.out.println("Java version:"+javaVersion);
						Class.forName("sun.plugin.net.proxy.PluginProxyManager");
						PluginProxyManager.reset();
					}
					catch(Exception x) {
						System.out.println("Not loading PluginProxyManager");
					}
				}
				 
			}  else {
				// Headers are parsed only here. The PAC and control URLs need only the request
				// line.
				request.parseHeaders();		
				ProcessorFactory.forRequest(request.getMethod(), request.getVersion()).process(request,is,os);
			}
		} catch (MalformedURLException me) {
			Log.error("Malformed Exception ME001" + me.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		} finally {
			try {
				// The socket is closed whichever branch ran, and errors while closing are ignored.
				socket.close();
			} catch (Exception ecc) {;}
		}

	}
	
	
	
	/**
	 * Writes pac data to the socket.
	 * 
	 * @param request
	 *            the original HTTP request, used for determining the version
	 * @param toSocket
	 *            the connection to the client's socket.
	 * @throws IOException
	 *             if any socket error occurs.
	 */
	private void writePacResponse(HttpMessage request, OutputStream toSocket) throws IOException {

		// Create the PAC script body for the response.
		byte[] pacBytes = getPacScript();
		// Content-Length counts the script's bytes, and both the header and the script use the
		// default charset.
		byte[] header = buildPacHeader(pacBytes.length, request.getVersion());
		Log.info("Response ");
		Log.info("========= ");
		Log.info(new String(header));
		Log.info(new String(pacBytes));
		toSocket.write(header);
		toSocket.write(pacBytes);
		toSocket.flush();
	}

	/**
	 * Creates the HTTP response header for the PAC file.
	 * 
	 * @param length
	 *            the length of the PAC script.
	 * @param version
	 *            the HTTP version of the request.
	 * @return the header encoded as a byte array.
	 */
	private byte[] buildPacHeader(int length, String version) {
		// Echoes the request's version: "HTTP/1.1 200 OK".
		String headerStr = version + " " + HttpURLConnection.HTTP_OK + " "
				+ "OK" + "\r\n" + "Content-Type: "
				+ "application/x-ns-proxy-autoconfig" + "\r\n" + "Connection: close"
				+ "\r\n" + "Content-Length: " + length + "\r\n\r\n";

		return headerStr.getBytes();
	}
	
	
	private void writeLogoutRedirect(HttpMessage request, OutputStream toSocket) throws IOException {
		String reqUrl = request.getFirstLine().trim();
		// "GET /UI/Logout?a HTTP/1.1" leaves "/UI/Logout?a", which is then put after the logout
		// prefix.
		reqUrl = reqUrl.substring(reqUrl.indexOf(" "),reqUrl.length());
		reqUrl = reqUrl.substring(0,reqUrl.lastIndexOf(" ")).trim();
		reqUrl = ProxyConfig2.getLogoutPrefix().trim()+reqUrl;
		Log.info("Logout header "+reqUrl);
		String logout = "File Moved temporarily";
		String reqStr = request.getVersion()
		+ " " + HttpURLConnection.HTTP_MOVED_TEMP + " "
		+ "Moved Temporarily" + "\r\n" + "Content-Type: "
		+ "text/html; charset=UTF-8" + "\r\n" 
		+ "Location: "+reqUrl+"\r\n"
		+ "Connection: close" + "\r\n" + "Content-Length: " +
		logout.length() + "\r\n\r\n";
		
		Log.info(reqStr);
		Log.info(logout);
		toSocket.write(reqStr.getBytes());
		toSocket.write(logout.getBytes());
		toSocket.flush();
	}

	
}
