/*
 * Runs file actions on a server directory through the file servlet at AppResources.fileServletUrl.
 * Viewing, downloading, deleting, mailing, renaming and compressing each build a Hashtable with
 * buildRequest or buildParams, send it with ServerRequest, and scan the line-based reply for lines
 * starting with ERROR. Each session accessor branches on whether the session is an FtpEntry, and
 * otherwise casts it to EncodingSource. Viewing and downloading start one FileTask thread per
 * name. compressFiles works through its names in order, sharing the messages buffer and lastFile
 * flag with fetchFile. While an overwrite dialog is open, compressFiles blocks on the waiting flag
 * until clearWaiting is called.
 */
import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FileOperations {

	String machineName;
	/**
	 * Expected to be an FtpEntry or an EncodingSource; any other type fails the cast in every
	 * session accessor.
	 */
	Object session;

	/**
	 * Set by compressFile while an overwrite dialog is open and cleared by clearWaiting;
	 * compressFile polls it once a second.
	 */
	private boolean waiting;
	/**
	 * True only while the final name of a compressFiles run is processed, which is when fetchFile
	 * shows the collected messages.
	 */
	private boolean lastFile;
	/**
	 * Null until compressFiles has run; fetchFile appends each compressed file name to it.
	 */
	private StringBuffer messages;

	String userDir;
	String directory;

	/**
	 * Each file is viewed in its own thread
	 */

	public synchronized void viewFiles(MainPanel flyr, String[] fileNames){
		// Each name gets its own FileTask thread with the "viewFile" function, so the views run
		// concurrently; an empty array starts none.
		for(int i=0; i<fileNames.length; i++){
			String fileName = fileNames[i];
			this.startFileTask(flyr, fileName, "viewFile");
		}
	}

	synchronized void deleteFile(MainPanel flyr, 
		String fileName){

		// With no servlet URL, the call only prints to the console and returns, so the UI is not
		// told.
		if(AppResources.fileServletUrl.equals("")){
			System.out.println("file cannot be opened, no URL");
			return;
		}

		try {
			this.getProfile();
			// The results are discarded, but a session of the wrong type throws here and the catch
			// below reports it as a connection error.
			this.getSession().getUserName();

			Hashtable params;

			// A blank name targets the directory followed by "*". Otherwise everything after the
			// first character with code 58 is kept and "*" is appended; if that character is
			// absent, indexOf gives -1 and the whole name is kept.
			if(fileName.equals("")){
				params = this.buildRequest("deleteFile", 
					this.directory+"*");
			}
			else {
				String cgiHandle = fileName.substring(fileName.
					   indexOf(58)+1, fileName.length());

				params = this.buildRequest("deleteFile", 
					cgiHandle.concat("*"));
			}

			String line = "";
			String message = "";
			ServerRequest req = new ServerRequest(
				this.getApplet(), params, 
				AppResources.fileServletUrl);
			BufferedReader br = req.send();

			// Non-error lines are trimmed and collected with newlines. The first ERROR line shows
			// the text after "ERROR" and returns, without closing the reader or showing the
			// collected lines.
			while((line = br.readLine())!=null){
				line = line.trim();

				if(line.startsWith("ERROR")){
					this.getApplet().showError(flyr,
						 line.substring("ERROR".length(), line.length()));
					return;
				}
				else {
					message += (line + '\n');
				}
			}

			br.close();

			this.getApplet().showResult(flyr, message);
		}
		catch(Throwable t){
			flyr.showError((String)
			AppResources.messages.get("error_in_connection_to_server"));

			t.printStackTrace();
		}
	}

	FtpEntry getSession(){
		if(this.session instanceof FtpEntry){
			return((FtpEntry)this.session).asFolder();
		}
		else {
			return((EncodingSource)this.session).getServer();
		}
	}

	/**
	 * Reads the whole reply only to look for ERROR lines. On success it appends the filename
	 * parameter to messages. compressFile puts a trailing newline on that name, so two files give
	 * the info text, a blank line, then "a\nb\n".
	 */
	void fetchFile(MainPanel flyr, Hashtable params){
		try {
			if(AppResources.fileServletUrl.equals("")){
				throw new Exception("file cannot be opened, no URL");
			}

			String line = "";
			String lastLine = "";
			ServerRequest req = new ServerRequest(flyr.getApplet(), params, 
				AppResources.fileServletUrl);
			BufferedReader br = req.send();

			while((line = br.readLine()) != null){
				lastLine = line.trim();

				if(lastLine.startsWith("ERROR")){
					this.getApplet().showError(flyr, 
						lastLine.substring("ERROR".length(), lastLine.length()));

					return;
				}
			}

			br.close();

			String fileName = (String) params.get("filename");

			if(fileName != null){
				this.messages.append(fileName);
			}

			if(this.lastFile){
				flyr.showMessage(this.messages.
					toString());
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	public String getDirectory(){
		return this.directory;
	}

	ConnectionSettings getProfile(){

		if(this.session instanceof FtpEntry){
			return((FtpEntry)this.session).getConnectionInfo();
		}
		else {
			return((EncodingSource)this.session).getConnectionInfo();
		}
	}

	String getDirectoryPath(){
		if(this.session instanceof FtpEntry){
			return((FtpEntry)this.session).getRootPath();
		}
		else {
			return((EncodingSource)this.session).getPath();
		}
	}

	/**
	 * Mails the given file, or all files of the directory, through the server
	 */

	void mailFile(MainPanel flyr, String fromAddr, String toName, 
		String ccName, String subject, String replyTo, 
		String bccName, String msgText, String fileName)
		throws DataEntryException {

		if(AppResources.fileServletUrl.equals("")){
			System.out.println("file cannot be opened, no URL");
			return;
		}

		try {
			Hashtable params;
			ServerRequest req;
			BufferedReader br;

			if(fileName.equals("")){
				params = this.buildRequest("mailFile", 
					this.directory+"*,");
			}
			else {
				// Same name-to-pattern rule as deleteFile, but the pattern ends with "*,".
				String cgiHandle = fileName.
					substring(fileName.indexOf(58)+1, 
					fileName.length());

				params = this.buildRequest("mailFile", 
					cgiHandle+"*,");
			}

			params.put("mailserver", AppResources.mailServer);
			params.put("replyto", replyTo);
			params.put("fromaddr", fromAddr);
			params.put("toname", toName);
			params.put("ccname", ccName);
			params.put("bccname", bccName);
			params.put("subject", subject);
			params.put("msgtext", msgText);

			req = new ServerRequest(this.getApplet(), params, 
				AppResources.fileServletUrl);

			String line, message = "";
			br = req.send();

			while((line = br.readLine())!=null){
				line = line.trim();

				if(line.startsWith("ERROR")){
					// Unlike deleteFile, a server ERROR line becomes a DataEntryException naming
					// the directory. The catch below rethrows it to the caller, while every other
					// failure becomes the generic connection message.
					throw new DataEntryException(this.directory,
						line.substring("ERROR".length(), line.length()));
				}
				else {
					message += (line + '\n');
				}
			}

			br.close();

			this.getApplet().showResult(flyr, message);
		}
		catch(DataEntryException e){
			throw e;
		}
		catch(Throwable t){
			flyr.showError((String)
			AppResources.messages.get("error_in_connection_to_server"));

			t.printStackTrace();
		}
	}

	/**
	 * Builds the full path of the directory
	 */

	public String getBaseUrl(){
		// Example: label "host", path separator "/" and directory "docs" give "host/docs"; an
		// FtpEntry session uses its display name in place of the label.
		String result = "";

		if(this.session instanceof FtpEntry){
			FtpEntry sess = (FtpEntry)this.session;
			result = sess.getDisplayName();

			result += sess.getConnectionInfo().
				getPathSeparator();

			result += this.directory;
		}
		else {
			EncodingSource src = (EncodingSource)this.session;
			result = src.getLabel();
			result += src.getConnectionInfo().
				getPathSeparator();

			result = result+this.directory;
		}

		return result;
	}

	/**
	 * Splits the string into its lines
	 */

	String[] splitLines(String s, String delimiter){
		// Splits on newline characters. StringTokenizer skips empty tokens, so "a\nb\n" yields two
		// entries and an empty string yields an empty array.
		StringTokenizer t = new StringTokenizer(s, "\n");
		int size = t.countTokens();

		String[] a = new String[size];

		for(int i=0; i<size; i++)
			a[i] = t.nextToken();

		return a;
	}

	/**
	 * Downloads all fileNames by spawning a new download thread for each file.
	 */

	public synchronized void downloadFiles(MainPanel flyr, String[] fileNames){
		// Windows is detected by "windows" appearing anywhere in the lower-cased os.name.
		boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf(
			"windows") != -1;

		for(int i=0; i<fileNames.length; i++){
			String fileName = fileNames[i];

			if(isWindows && !this.isValidFilename(fileName)){
				// The warning dialog does not stop the download: startFileTask below still runs
				// for the flagged name.
				new WarningDialog(flyr, fileName+" : "+(String)
					AppResources.messages.get("invalidFilename"), 
					true);
			}

			this.startFileTask(flyr, fileName, "downloadFile");
		}
	}

	/**
	 * Handle CGI protocol for renaming one file
	 * If the operation succeeds, refresh is called on renameHandler
	 */

	void renameFile(ConflictHandler renameHandler, MainPanel flyr, 
		String newName) throws Exception {

		// The filename parameter is set to the current directory, so oldName below is that
		// directory path.
		Hashtable params = this.buildRequest("rename", 
			this.getDirectory());

		// func is dropped before the existence check because fileExists writes its own func into
		// the same table.
		params.remove("func");

		String oldName = (String) params.get("filename");
		params.put("filename", newName);

		// If the new name already exists, a DataEntryException is thrown and no rename request is
		// sent.
		if(this.fileExists(flyr, params)){
			throw new DataEntryException(newName, (String)
				AppResources.messages.get("already_exists"));
		}

		params.remove("func");
		params.remove("filename");
		params.put("filename", oldName);
		// The table is rebuilt for the rename: filename back to the old name, func "rename" and
		// new_name set.
		params.put("func", "rename");
		params.put("new_name", newName);

		ServerRequest req = new ServerRequest(this.getApplet(), params, 
			AppResources.fileServletUrl);
		BufferedReader br = req.send();

		String message = "";
		String line = "";

		//Display success message on main panel and call renameHandler.refresh()

		while((line = br.readLine())!=null){
			// Lines are compared without trimming here, so only an exact "OK" line shows the
			// success message and calls expand(true) on a non-null handler.
			if(line.startsWith("ERROR")){
				this.getApplet().showError(flyr, 
					line.substring("ERROR".length(), line.length()));
				return;
			} else if(line.equals("OK")){
				flyr.showMessage((String)AppResources.messages.get("file_renamed"));

				if(renameHandler != null){
					renameHandler.expand(true);
				}
			}
		}

		br.close();
	}

	public boolean isValidFilename(String fileName){
		// Returns false if any of these nine character codes occurs in the name; an empty name
		// counts as valid.
		if(fileName.indexOf(92) >= 0 || 
			fileName.indexOf(47) >= 0 || 
			fileName.indexOf(58) >= 0 || 
			fileName.indexOf(42) >= 0 || 
			fileName.indexOf(63) >= 0 || 
			fileName.indexOf(34) >= 0 || 
			fileName.indexOf(60) >= 0 || 
			fileName.indexOf(62) >= 0 || 
			fileName.indexOf(124) >= 0){

			return false;
		}

		return true;
	}

	public String getUserDir(){
		return this.userDir;
	}

	FileOperations(Object session, String directory, String userDir, 
		String machineName){

		this.directory = directory;
		this.userDir = userDir;
		this.machineName = machineName;
		this.session = session;
	}

	/**
	 * Called by viewFiles() and downloadFiles() to start view/download threads
	 */

	private synchronized void startFileTask(MainPanel flyr, String fileName, 
		String func){

		// Each call starts a new thread that is never joined, so callers return at once.
		new FileTask(this, flyr, fileName, func).start();
	}

	synchronized Hashtable buildParams(){
		ConnectionSettings settings = this.getProfile();

		FtpEntry ftpEntry = this.getSession();
		String username = ftpEntry.getUserName();

		String dirPath = this.getDirectoryPath();

		// Every request starts from this table: user, machine, domain, type, encoding and
		// directory fields from the session and profile, plus the shared tmpdir.
		Hashtable params = new Hashtable();
		params.put("username", username);
		params.put("pass", ftpEntry.getOsType());
		params.put("machine", settings.getMachineName());
		params.put("domain", settings.getDomain());
		params.put("type", settings.getMachineType());
		params.put("dir", dirPath);
		params.put("VMS", ftpEntry.getTargetPath());
		params.put("tmpdir", AppResources.tmpDir);
		params.put("machine_encoding", settings.getEncoding());

		return(params);
	}

	synchronized void clearWaiting(){
		this.waiting = false;
	}

	NetFileApplet getApplet(){
		if(this.session instanceof FtpEntry){
			return((FtpEntry)this.session).getApplet();
		}
		else {
			return((EncodingSource)this.session).getApplet();
		}
	}

	/**
	 * Asks the server whether the file named in params exists
	 */

	public synchronized boolean fileExists(MainPanel flyr, 
		Hashtable params)
		throws Exception {

		BufferedReader input = null;
		ServerRequest req = null;

		try {
			// The caller's table is changed in place: func is overwritten, so callers must put
			// their own func back afterwards, as renameFile and compressFile do.
			params.put("func", "check_for_existance_of_file");
			NetFileApplet applet = flyr.getApplet();
			req = new ServerRequest(applet, params, 
				AppResources.fileServletUrl);
			input = req.send();
			String response = "";

			while((response = input.readLine()) != null){
				response = response.trim();

				if(response.startsWith("ERROR")){
					throw new Exception(response.substring("ERROR".length(), 
						response.length()));
				}
				else if(response.equals("YES")){
					// The first YES line returns true; the finally block still closes the reader
					// on this early return and when an ERROR line throws.
					return true;
				}
			}
		}
		finally {
			if(input != null){
				input.close();
			}
		}

		return false;
	}

	synchronized Hashtable buildRequest(String func, String fileName){
		Hashtable params = this.buildParams();
		params.put("func", func);
		params.put("filename", fileName);

		return params;
	}

	/**
	 * Compresses the given files, or the directory, one file at a time
	 */

	void compressFiles(MainPanel flyr, String compressFiles, 
		String compressMethod){

		// Reset first so a true value left by an earlier run cannot make fetchFile show messages
		// before the last file.
		this.lastFile = false;

		if(AppResources.fileServletUrl.equals("")){
			System.out.println("file cannot be opened, no URL");

			return;
		}

		// The report starts with the info9 text and a blank line; fetchFile adds each compressed
		// name after it.
		this.messages = new StringBuffer();
		this.messages.append((String)AppResources.messages.get("info9"));
		this.messages.append('\n').append('\n');

		try {
			this.getProfile();
			this.getSession().getUserName();

			String fileNameListStr;

			//If all files need compressing, build string of all files

			if(compressFiles.equals("")){
				fileNameListStr = this.directory+'\n';
			} 
			//Otherwise build string of selected files only
			//The string will end with an extra \n

			else {
				fileNameListStr = compressFiles+'\n';
			}

			//splitLines parses list into an array of filenames

			String[] fileNames = this.splitLines(fileNameListStr, 
				"\n");

			//Compress each filename

			String compressCmd;

			// Any case of "zip" picks the zip suffix; every other method gets "gz". The method
			// string itself is sent unchanged.
			if(compressMethod.equalsIgnoreCase("zip")){
				compressCmd = "zip";
			} else {
				compressCmd = "gz";
			}

			// One table is shared by all names, and compressFile overwrites func and filename for
			// each one.
			Hashtable params = this.buildParams();
			params.put("compressMethod", compressMethod);

			//Single-file compression. For each file, call compressFile()
			//to send CGI protocol request to server

			for(int i=0; i<fileNames.length; i++){
				// Set just before the final call, so only that fetchFile shows the accumulated
				// report.
				if(i == fileNames.length - 1){
					this.lastFile = true;
				}

				this.compressFile(flyr, params, fileNames[i], compressCmd);
			}
		}
		catch(Throwable t){
			t.printStackTrace();

			flyr.showError((String)
				  AppResources.messages.get("error_in_connection_to_server"));
		}
	}

	public String getMachineName(){
		return(this.machineName);
	}

	/**
	 * Compresses one file, asking first if the compressed file already exists.
	 */

	void compressFile(MainPanel flyr, Hashtable params, 
		String fileName, String compressCmd){
		try {
			// Example: "a.txt" with gz checks whether "a.txt.gz" already exists.
			String compressedFileName = fileName+'.'+compressCmd;
			params.put("filename", compressedFileName);

			if(this.fileExists(flyr, params)){
				StringBuffer messageToDisplay = 
					new StringBuffer();
				messageToDisplay.
					append((String) AppResources.messages.get("overwrite")).append(" ").
					append((String) AppResources.messages.get("textseperator")).append(" ").
					append(compressedFileName);

				// The compress parameters are prepared before the dialog opens, so the dialog can
				// run the compression if the user agrees to overwrite.
				params.put("func", "compress");
				params.put("filename", fileName+'\n');

				new ActionDialog(flyr, this, params, 
					messageToDisplay.toString()).show();

				this.waiting = true;

				//Wait until clearWaiting() is called
				while(this.waiting){
					try {
						Thread.sleep(1000);
					}
					catch(Exception ex){}
				}
			}
			else {
				params.put("func", "compress");

				//fileName + \n will be used for the compression of this single file

				params.put("filename", fileName+'\n');
				this.fetchFile(flyr, params);
			}
		}
		catch(Throwable t){
			t.printStackTrace();
			flyr.showError(t.getMessage());
		}
	}
}
