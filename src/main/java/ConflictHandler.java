/*
 * Uploads a file through the file servlet and creates directories on a remote machine. start
 * checks the file permission and size limit and builds a FileUploader. It then either opens an
 * OverwriteDialog, when the uploader's upload() returns true, or runs the upload at once. Each
 * servlet request carries a Hashtable from buildParams plus a func key. Each reply is read line by
 * line, and lines starting with "ERROR:" become exceptions. Subclasses supply the connection,
 * applet, target path and folder mode.
 */
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

abstract class ConflictHandler implements Entry
{
	String path;
	MainPanel owner;
	/**
	 * buildParams uses this as the path for an FtpEntry, and createDirectory compares it with the
	 * servlet URL.
	 */
	protected String basePath = ""; //$NON-NLS-1$
	private FileUploader apLauncher;
	/**
	 * Newline character, appended after each reply line that createDirectory collects.
	 */
	protected char lineEnd = 10;

	/**
	 * Gathers the connection fields the servlet expects. An FtpEntry supplies its connection and
	 * the default path basePath. An EncodingSource supplies its own path and its server's
	 * connection. For example, a separator "/" and a source path "docs" give dir "/docs".
	 */
	Hashtable buildParams(Entry localEntry)
	{
		FtpEntry entry = null;
		Object hst = null;
		String path = basePath;
		if(localEntry instanceof FtpEntry)
		{
			entry = (FtpEntry)localEntry;
		}
		else if(localEntry instanceof EncodingSource)
		{
			EncodingSource src = (EncodingSource)localEntry;
			path = src.getPath();
			entry = src.getServer();
		}
		ConnectionSettings _info = entry.getConnectionInfo();
		_info.getApplet();
		Hashtable args = new Hashtable();
		args.put("domain", _info.getDomain()); //$NON-NLS-1$
		args.put("machine", _info.getMachineName()); //$NON-NLS-1$
		args.put("type", _info.getMachineType()); //$NON-NLS-1$
		args.put("username", _info.getUsername()); //$NON-NLS-1$
		args.put("dir", _info.getPathSeparator() + path); //$NON-NLS-1$
		args.put("VMS", entry.getTargetPath()); //$NON-NLS-1$
		args.put("pass", entry.getOsType()); //$NON-NLS-1$
		args.put("tmpdir", AppResources.tmpDir); //$NON-NLS-1$
		args.put("locale", AppResources.locale); //$NON-NLS-1$
		args.put("machine_encoding", _info.getEncodingName()); //$NON-NLS-1$
		return args;
	}

	public ConflictHandler()
	{
	}

	public void start(MainPanel panel, String fileName, String basePath, Entry currentDir)
	{
		try
		{
			this.owner = panel;
			this.path = basePath;
			// The permission and size checks run before any uploader exists, so a rejected file
			// never reaches FileUploader.
			checkUploadPermission(fileName);
			apLauncher = new FileUploader(this, panel, fileName, basePath, currentDir);

			// When upload() returns true, the OverwriteDialog takes over and runSession is not
			// called here.
			if(apLauncher.upload())
			{
				new OverwriteDialog(this, this).setVisible(true);
				return;
			}
			runSession();
		}
		catch(DataEntryException dataEntryException)
		{
			owner.showError(dataEntryException.getMessage());
			return;
		}
		catch(IOException e)
		{
			// Only an IOException whose message starts with "ERROR:" is reported, as a session
			// communication error. Other IOExceptions produce no message.
			if((e instanceof IOException) && e.getMessage().startsWith("ERROR:")) //$NON-NLS-1$
				this.owner.showError((String)AppResources.messages.get("error_session_communication")); //$NON-NLS-1$
		}
		catch(Throwable t)
		{
			owner.showError(t.getMessage());
			t.printStackTrace();
		}
	}

	private void checkUploadPermission(String fileName) throws Exception
	{
		SecurityCall sc = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
		// VENDOR_NONE skips the privileged call
		if(AppletSecurityCalls.VENDOR_NONE != sc.getVendor())
		{
			try
			{
				// Invoking with a null target calls the returned method as a static method. A
				// forbidden-target failure becomes a SecurityException, and any other failure is
				// rethrown as it is.
				sc.getMethod().invoke(null, sc.getArgs());
			}
			catch(Exception e)
			{
				if(AppletSecurityCalls.isForbiddenTargetException(e))
					throw new SecurityException(e.toString());
				throw e;
			}
		}
		File f = new File(fileName);
		// A file exactly at the limit passes. File.length returns 0 for a path that does not
		// exist, so such a path also passes.
		if(f.length() > AppResources.getMaxFileSize())
			throw new DataEntryException(fileName, (String)AppResources.messages.get("upload_limit_exceeded")); //$NON-NLS-1$
	}

	/**
	 * Runs the uploader built by start. This method and setTargetName both need start to have run
	 * first.
	 */
	public void runSession()
	{
		apLauncher.runUpload();
	}

	/**
	 * Sends a check_for_existance_of_file request and scans the reply for an answer.
	 */
	public boolean fileExists(MainPanel panel, Hashtable localArgs) throws DataEntryException, Exception
	{
		localArgs.put("func", "check_for_existance_of_file"); //$NON-NLS-1$ //$NON-NLS-2$
		NetFileApplet applet = panel.getApplet();
		BufferedReader reader = null;
		Object in = null;
		try
		{
			reader = new ServerRequest(applet, localArgs, AppResources.fileServletUrl).send();

			String errorMsg = basePath;
			String line = null;
			while((line = reader.readLine()) != null)
			{
				line = line.trim();
				// The session check must come before the generic one, because session lines also
				// start with "ERROR:".
				if(line.startsWith("ERROR: Session")) //$NON-NLS-1$
				{
					String prefix = (String)AppResources.messages.get("applet_warning52"); //$NON-NLS-1$
					String postfix = (String)AppResources.messages.get("applet_warning53"); //$NON-NLS-1$
					throw new DataEntryException(basePath, prefix + postfix);
				}
				// Lines are trimmed before this test. For "ERROR: no such dir" the thrown message
				// is " no such dir", keeping the space after the colon.
				if(line.startsWith("ERROR:")) //$NON-NLS-1$
					throw new Exception(line.substring("ERROR:".length(), line.length())); //$NON-NLS-1$
				// Only an exact "YES" line means the file exists. A reply that ends without one
				// returns false.
				if(line.equals("YES")) //$NON-NLS-1$
					return true;
			}
		}
		finally
		{
			// The reader is closed on every exit, including the throws above.
			if(reader != null)
				reader.close();
			reader = null;
			in = null;
		}
		return false;
	}

	/**
	 * Supplies the directory shown in the folder-mode dialog and named in this class's error
	 * messages.
	 */
	abstract String getTargetPath();

	public boolean createDirectory(MainPanel panel, String newDir, Entry ds) throws DataEntryException
	{
		// When basePath equals the file servlet URL, no request is sent and the call reports success.
		if(AppResources.fileServletUrl.equals(basePath))
		{
			return true;
		}
		String dir = getTargetPath();
		// In folder mode the work goes to the share dialog instead. Exceptions from showing it are
		// ignored, and false is returned.
		if(isFolderMode())
		{
			try
			{
				String title = (String)AppResources.messages.get("folderTitle"); //$NON-NLS-1$
				String prompt1 = (String)AppResources.messages.get("prompt2"); //$NON-NLS-1$
				String prompt2 = (String)AppResources.messages.get("prompt3"); //$NON-NLS-1$
				String dlgTitle = (String)AppResources.messages.get("prompt5"); //$NON-NLS-1$
				String funcName = (String)AppResources.messages.get("createdirfunc"); //$NON-NLS-1$
				panel.showShareDialog(title, prompt1, prompt2, dir
					, false, false, dlgTitle, true, this, null, funcName);
			}
			catch(Exception e)
			{
			}
			return false;
		}
		try
		{
			ConnectionSettings _info = getConnectionInfo();
			Hashtable args = buildParams(ds);
			args.put("func", "check_for_existance_of_file"); //$NON-NLS-1$ //$NON-NLS-2$
			args.put("filename", newDir); //$NON-NLS-1$
			// An existing name is rejected before any createDir request is sent.
			if(fileExists(panel, args))
				throw new DataEntryException(newDir, (String)AppResources.messages.get("already_exists")); //$NON-NLS-1$
			// The same table is reused, so the connection fields and filename are also sent with
			// createDir.
			args.remove("func"); //$NON-NLS-1$
			args.put("func", "createDir"); //$NON-NLS-1$ //$NON-NLS-2$
			args.put("newdir", newDir); //$NON-NLS-1$
			BufferedReader reader = new ServerRequest(getApplet(), args, AppResources.fileServletUrl).send();

			String line = null;
			String errorMsg = basePath;
			while((line = reader.readLine()) != null)
			{
				line = line.trim();
				if(line.startsWith("ERROR: Session")) //$NON-NLS-1$
				{
					String prefix = (String)AppResources.messages.get("applet_warning52"); //$NON-NLS-1$
					String postfix = (String)AppResources.messages.get("applet_warning53"); //$NON-NLS-1$
					throw new DataEntryException(dir, prefix + postfix);
				}
				else if(line.startsWith("ERROR:")) //$NON-NLS-1$
					throw new DataEntryException(dir, line);
				errorMsg = errorMsg + line + lineEnd;
			}
			reader.close();
			reader = null;
			// Success is reported only when the reply ends without an error line.
			getApplet().showInfo(panel, (String)AppResources.messages.get("info3")); //$NON-NLS-1$
			return true;
		}
		catch(DataEntryException dataEntryException)
		{
			// Rethrown unchanged, so the generic handler below does not replace its message.
			throw dataEntryException;
		}
		catch(Exception exception)
		{
			// A plain Exception from fileExists, raised for an "ERROR:" reply line, is not an
			// IOException. It therefore ends in the generic server communication message.
			if((exception instanceof IOException) && exception.getMessage().startsWith("ERROR:")) //$NON-NLS-1$
				throw new DataEntryException(basePath, (String)AppResources.messages.get("error_session_communication")); //$NON-NLS-1$
			exception.printStackTrace();
			throw new DataEntryException(basePath, (String)AppResources.messages.get("error_in_communication_to_server")); //$NON-NLS-1$
		}
	}

	public abstract void DataEntry(MainPanel panel, String fn, String ftp, String fo, boolean val) throws DataEntryException;

	public abstract boolean isFolderMode();

	abstract NetFileApplet getApplet();

	public void setTargetName(String fileName)
	{
		apLauncher.setFileName(fileName);
	}

	public abstract boolean expand(boolean val) throws DataEntryException;

	abstract ConnectionSettings getConnectionInfo();
}
