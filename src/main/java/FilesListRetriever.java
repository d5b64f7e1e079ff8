/*
 * Fetches a directory listing from the file servlet and loads it into the owner's pendingItems and
 * items vectors. getFilesList2 opens the reply with openReader, parses it with parseFilesList, and
 * closes the reader in a finally block. openReader turns transport failures into Exceptions
 * carrying localized messages.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class FilesListRetriever {

	private final DialogOwner applet;

	/**
	 * Sends the request to the server and returns the input reader
	 */

	private BufferedReader openReader(Hashtable h)
		throws Exception {

		BufferedReader result = null;
		ServerRequest req = null;

		try {
			req = new ServerRequest(this.applet.applet, h, 
				AppResources.fileServletUrl);
			result = req.send();
		}
		catch(Exception e){
			e.printStackTrace();

			// An IOException whose message starts with "ERROR:" maps to the session-communication
			// message; every other failure maps to the general communication message.
			if(e instanceof IOException && 
				((IOException)e).getMessage().startsWith("ERROR:")){
				throw new Exception((String)
					AppResources.messages.get("error_session_communication"));
			}
			else {
				throw new Exception((String)
					AppResources.messages.get("error_in_communication_to_server"));
			}
		}

		return(result);
	}

	/**
	 * Parses file and populates files and dirs
	 */

	private void parseFilesList(BufferedReader rd)
		throws Exception, IOException {

		boolean firstCheck = true;
		String line = rd.readLine();

		while(line != null){
			// A session error shows a warning and returns; if it is the first line, the vectors
			// are left as they were.
			if(line.startsWith("ERROR: Session")){

				this.applet.frame.showMessage((String)
					AppResources.messages.get("applet_warning52")+
					(String)AppResources.messages.get("applet_warning53"));

				return;
			}

			if(firstCheck){
				firstCheck = false;
				// Both vectors are replaced only once a first line arrives, so an empty reply
				// leaves the previous lists in place.
				this.applet.pendingItems = new Vector();
				this.applet.items = new Vector();

				//An error from the server is kept as the only file entry

				if(line.startsWith("ERROR:")){
					this.applet.pendingItems.addElement(line);
					return;
				}
			}

			//Parse filename list and dir list

			if(line.equals("")){
				return;
			} 

			else if(line.equals("-")){
				String fileName = rd.readLine();

				if((fileName != null) && !fileName.trim().equals("")){
					this.applet.pendingItems.addElement(fileName);
				}
			} 

			else if(line.equalsIgnoreCase("d")){
				String dirName = rd.readLine();

				if((dirName != null) && !dirName.trim().equals("")){
					this.applet.items.addElement(dirName);
				}
			}

			// The two lines after each record are read and dropped. For an unrecognised type line
			// no name is read, so those two reads consume the lines that follow it.
			rd.readLine();
			rd.readLine();
			line = rd.readLine();
		}
	}

	FilesListRetriever(DialogOwner applet){
		this.applet = applet;
	}

	public void getFilesList2(Hashtable h)
		throws Exception {

		BufferedReader rd = openReader(h);

		try {
			parseFilesList(rd);
		}
		catch(IOException ioe){
			ioe.printStackTrace();
			throw new Exception("IOException in getFilesList() "+
				"of FilesListRetriever");
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				rd.close();
			}
			catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}
}
