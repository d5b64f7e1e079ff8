import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Settings which define how a remote machine is browsed. These settings are
 * shared among all share entries from the machine.
 *
 * @see FtpEntry
 */
public class ConnectionSettings implements Entry
{
	/**
	 * Keys are path strings: putShare and removeShare use the share's target path, while
	 * DataEntry, addPcShare and expand use the directory or share name they were given.
	 */
	private Hashtable shareTable;	//key=FtpEntry-target, value=FtpEntry
	private String machineName;
	private String rootPath;
	private String domain;
	private String username;
	private String password;
	private String description;
	private String encoding;
	private String machineType;
	private String pathSeparator;
	private MachineRegistry manager;
	private String emptyString = "";
	private char lineSeparator ='\n';
	/**
	 * Static, so it is shared by all instances; loadEncodings fills it once from the "encoding_"
	 * resource keys.
	 */
	private static Hashtable encodingTable;
	private boolean modified;

	/**
	 * Sets the description of the machine.
	 *
	 * @param description the description of the machine.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Notifies the entry registry of an important event.
	 *
	 * @param notice the event class which should be posted.
	 * @see MachineRegistry
	 */
	public void notifyManager(Object notice)
	{
		manager.sendToApplet(notice);
	}

	/**
	 * Returns all the shares which are currently associated with the connection.
	 * Individual shares are represented as FtpEntry objects.
	 *
	 * @return the currently defined shares.
	 */
	public Vector getShares()
	{
		// Copies the table values into a new Vector, so callers can change the result without
		// touching the table; it is empty when there are no shares.
		Vector shares= new Vector();
		if(shareTable!=null)
		{
			Enumeration sharesElements=shareTable.elements();
			while(sharesElements.hasMoreElements())
				shares.addElement(sharesElements.nextElement());
		}
		return shares;
	}

	/**
	 * Adds a directory from the remote machine to the connection.
	 *
	 * @param daddy the applet operation panel. This is only used to provide user feedback.
	 * @param user the username to be used during authentication.
	 * @param pass the password to be used during authentication.
	 * @param dirName the directory to be expanded.
	 * @param shouldExpand not used.
	 */
	public void DataEntry(MainPanel daddy,String user,String pass,String dirName,boolean shouldExpand) throws MachineAddException
	{
		String hostType=getMachineType();
		modified=true;
		if(!isSupportedType())
		{
			throw new MachineAddException(getMachineName(),
		((String)AppResources.messages.get("invalid_machine_type_prompt"))
		+ getMachineType());
		}
		daddy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String slash="";
		String fullPath=dirName;
		// Stored credentials are replaced only when at least one value is given; with both null
		// the existing ones are kept.
		if(pass!=null||user!=null)
		{
			username=user;
			password=pass;
		}
		FtpEntry sharedDir=null;
		boolean addToConnection=false;
		boolean passOnly=false;
		if(shareTable!=null&&shareTable.containsKey(fullPath))
		{
			sharedDir=(FtpEntry)shareTable.get(fullPath);
		}
		else
		{
			sharedDir=new FtpEntry(this,fullPath,password, username);
			addToConnection=true;
			passOnly=(pass==null&&user==null);
		}
		if(addToConnection)
		{
			try
			{
				daddy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// A false result clears the stored password before failing. This exception is
				// itself caught below and rethrown with the unable_to_add_share message unless it
				// is an ExpandException.
				if(!sharedDir.expand(false))
				{
					sharedDir.setOsTypeIfAbsent(null);
					password=emptyString;
					daddy.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					throw new MachineAddException(machineName,(String)AppResources.messages.get("applet_warning30")+fullPath+(String)AppResources.messages.get("applet_warning31"));
				}
				manager.notifyEntry(sharedDir,this);
				shareTable.put(dirName,sharedDir);

				// For example machine "srv1" with domain "CORP" gives "srv1*CORP"; an empty domain
				// gives "srv1".
				if (domain.length() != 0)
					rootPath = machineName + "*" + domain;
				else
					rootPath=machineName;

				// Runs after the put, so the new share also gets the default username and password
				// where it has none.
				propagateCredentials();
			}
			catch(Exception failOne)
			{
				// The applet is refreshed on the failure path too, before rethrowing.
				manager.refreshApplet();
				if(failOne instanceof ExpandException)
					throw new MachineAddException(failOne.getMessage());
				else
					throw new MachineAddException((String)AppResources.messages.get("unable_to_add_share"));
			}
			manager.refreshApplet();
			daddy.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		else
		{
			throw new MachineAddException(((String)AppResources.messages.get("prompt7"))
		+ "  " + dirName + "  " + (String)AppResources.messages.get("already_exists"));
		}
	}
		
	/**
	 * Returns the NT domain associated with the remote machine.
	 *
	 * @return the domain associated with the NT machine.
	 */
	public String getDomain()
	{
		return domain;
	}

	/**
	 * Determines the type of remote machine which is to be browsed.
	 *
	 */
	public void queryMachineType()
		throws MachineAddException
	{
		boolean supportAutodetect=false;
		// Without a file servlet URL the server is not contacted and the machine type is left
		// unchanged.
		if(AppResources.fileServletUrl.equals(emptyString))
		{
			System.out.println("no URL defined");
			return;
		}
		try
		{
			// An empty type is treated as autodetect, and this choice is passed to checkForErrors
			// for its denial message.
			if(machineType.equals(emptyString)) //Default type
				machineType="autodetect";
			if(machineType.equals("autodetect"))
				supportAutodetect=true;
			Hashtable postData=createRequest("getMachineType");
			Vector entries=getManager().getAllEntries();
			int entryCount=entries.size();
			String [] machines=new String[entryCount];
			for(int i=0;i!=entryCount;i++)
			{
				machines[i]=((ConnectionSettings)entries.elementAt(i)).getMachineName();
			}
			// The server is sent the names of all registered machines along with this request.
			postData.put("current_machines",machines);
			//open connection, send request, and receive reply.
			ServerRequest req=new ServerRequest(getApplet(),postData,AppResources.fileServletUrl);
			BufferedReader reply=req.send();
			String line=emptyString;
			line=reply.readLine();
			while(line!=null)
			{
				line=line.trim();
				if(line.length()!=0)
				{
					// Must be tested before the plain "ERROR:" case, because every "ERROR:
					// Session" line also starts with "ERROR:".
					if(line.startsWith("ERROR: Session"))
					{
						throw new MachineAddException(machineName,
							(String)AppResources.messages.get("applet_warning52")+
							(String)AppResources.messages.get("applet_warning53"));
	
					}
					else if(line.startsWith("ERROR:"))
					{
						throw new MachineAddException(machineName, line.substring("ERROR:".length(),
							line.length()));
					}
					else if(line.startsWith("?"))
					{
						// A "?" line carries the type. WIN clears domain and password and stops,
						// NT keeps reading, and any other type uses "/" and stops. The finally
						// block still runs finishOperation.
						line=line.substring(1);
						setMachineType(line);
						checkForErrors(supportAutodetect);
						if(machineType.equals("WIN"))
						{
							domain=emptyString;
							pathSeparator="\\";
							password=emptyString;
							return;
						}
						else if(machineType.equals("NT"))
							pathSeparator="\\";
						else
						{
							pathSeparator="/";
							domain=emptyString;
							return;
						}
					}
					else
					{
						// Any other non-blank line is taken as the domain.
						setDomain(line);
					}
					// Reached only for an NT type line or a domain line, because the other types
					// return first.
					AppResources.applyHostType(this,machineType);
				}
				line=reply.readLine();
			}
			reply.close();
			reply=null;
			req=null;
		}
		catch(IOException err)
		{
			err.printStackTrace();
			String msg;
			msg=(String)AppResources.messages.get(
				"error_in_communication_to_server");
			// An IOException whose message starts with "ERROR:" gets the session error text
			// instead of the general communication text.
			if(err instanceof IOException&&err.getMessage().
				startsWith("ERROR:"))
			{
				msg=(String)AppResources.messages.get(
					"error_session_communication");
			}
			throw new MachineAddException(machineName,msg);
		}
		finally
		{
			finishOperation();
		}
	}
	
	/**
	 * Adds a PC share from the remote machine to the connection.
	 *
	 */
	public void addPcShare(String dirName,String pass,String user,MainPanel
			daddy)
		throws MachineAddException
	{
		String hostType=getMachineType();
		if(!isSupportedType())
		{
			throw new MachineAddException(getMachineName(),
		((String)AppResources.messages.get("invalid_machine_type_prompt"))
		+ getMachineType());
		}
		FtpEntry sharedDir;
		// Only WIN and NT machines have PC shares; every other type is rejected before any
		// credentials change.
		if(hostType.equals("WIN")||hostType.equals("NT"))
		{
			sharedDir=null;
		}
		else
		{
			throw new MachineAddException(machineName,(String)AppResources.messages.get("unable_to_add_PCshare"));
		}
		boolean addToConnection=false;
		boolean passOnly=false;
		// A null argument falls back to the stored value, and a non-null one becomes the stored
		// value. Only a supplied password marks the settings as modified.
		if(user!=null)
			username=user;
		else
			user=username;
		if(pass!=null)
		{
			modified=true;
			password=pass;
		}
		else
			pass=password;
		if(shareTable!=null&&shareTable.containsKey(dirName))
		{
			sharedDir=(FtpEntry)shareTable.get(dirName);
		}
		else
		{
			sharedDir=new FtpEntry(this,dirName,pass,user);
			addToConnection=true;
		}
		if(addToConnection)
		{
			try
			{
				// When expand returns false nothing is stored and no exception is thrown; the
				// method still goes on to reset the cursor.
				if(sharedDir.expand(false))
				{
					manager.notifyEntry(sharedDir,this);
					if(hostType.equals("WIN"))
					{
						if(username==null)
							username=emptyString;
						sharedDir.setUserNameIfAbsent(username);
						sharedDir.setOsType(pass, true);
					}
					if(hostType.equals("NT"))
					{
					}
					shareTable.put(dirName,sharedDir);
				}
			}
			catch(Exception failOne)
			{
				if(failOne instanceof ExpandException)
					throw new MachineAddException(failOne.getMessage());
				else
					throw new MachineAddException((String)AppResources.messages.get("unable_to_add_share"));
			}
			// WIN shares received the password through setOsType above. Other types copy the
			// credentials back and fill them into shares that lack them.
			if(hostType.equals("WIN"))
			{
			}
			else
			{
				username=user;
				password=pass;
				propagateCredentials();
			}
			daddy.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			finishOperation();
		}
		else
		{
			throw new MachineAddException(((String)AppResources.messages.get("prompt7"))
		+ "  " + dirName + "  " + (String)AppResources.messages.get("already_exists"));
		}
	}

	MachineRegistry getManager()
	{
		return manager;
	}

	private void checkForErrors(boolean autodetect)
		throws MachineAddException
	{
		if(AppResources.isTypeBlocked(this))
		{
			throw new MachineAddException(getMachineName(),
			AppResources.getDeniedTypeMessage(this.getMachineType()
				,autodetect));
		}
	}
	
	/**
	 * Tells the registry that the current operation on the machine is done.
	 *
	 */
	public void finishOperation()
	{
		manager.refreshApplet();
	}

	/**
	 * Maps a NetWare user for this machine on the server.
	 *
	 * @param daddy the applet's panel which handles user feedback.
	 * @param nwuser the NetWare username.
	 * @param nwpass the NetWare password.
	 */
	public void mapNetwareUser(MainPanel daddy,String nwuser,String nwpass)
		throws DataEntryException, MachineAddException
	{
		String hostType=getMachineType();
		if(!isSupportedType())
		{
			throw new MachineAddException(getMachineName(),
		((String)AppResources.messages.get("invalid_machine_type_prompt"))
		+ getMachineType());
		}
		// Without a file servlet URL this returns without contacting the server or showing a message.
		if(AppResources.fileServletUrl.equals(emptyString))
			return;
		try
		{
			String line;
			Hashtable postData;
			//Construct a Hashtable containing data to post to server.
			postData=new Hashtable();
			postData.put("func","mapNetwareUser");
			// These keys carry "&" and "=" and do not match the plain keys built by createRequest.
			postData.put("&usersession=",AppResources.userSession);
			postData.put("&username=",username);
			postData.put("&machine=",machineName);
			postData.put("&type=",hostType);
			postData.put("&nwuser=",nwuser);
			postData.put("&nwpass=",nwpass);
				postData.put("&tmpdir=",AppResources.tmpDir);


			//open connection, send request, and receive reply.
			ServerRequest req=new ServerRequest(getApplet(),postData,AppResources.fileServletUrl);
			BufferedReader reply=req.send();
			String entry=emptyString, oldPassLine="";
			while((line=reply.readLine())!=null)
			{
				line=line.trim();
				if(line.startsWith("ERROR: Session"))
				{
                        		throw new DataEntryException(machineName,
                            		(String)AppResources.messages.get("applet_warning52")+
                            		(String)AppResources.messages.get("applet_warning53"));

				}
				else if(line.startsWith("ERROR:"))
				{
					throw new DataEntryException(machineName,
					(String)AppResources.messages.get(
					"unable_to_map_netware_user") + 
					(String)AppResources.messages.get("textseperator") +
					line.substring("ERROR:".length(),
					line.length()));
				}
				else
				{
					entry=entry+line+lineSeparator;
				}
			}
			
			oldPassLine = (String) AppResources.configMap.get(machineName);
			// Appends to the machine's config line; for example an existing "x" with user "u1" and
			// password "p1" becomes "x|username=u1|password=p1".
			entry = oldPassLine + "|" + "username=" + nwuser + "|" + "password=" + nwpass;
			AppResources.configMap.put(machineName, entry);

			reply.close();
			reply=null;
			req=null;
			getApplet().showMessage(daddy,(String)AppResources.messages.get("info2"));
		}
		catch(IOException err)
		{
			err.printStackTrace();
			String msg=(String)AppResources.messages.get(
				"error_in_communication_to_server");
			if(err instanceof IOException&&err.getMessage().
				startsWith("ERROR:"))
			{
				msg=(String)AppResources.messages.get(
					"error_session_communication");
			}
			throw new DataEntryException(machineName,msg);
		}
	}
	private boolean isSupportedType()
	{
		boolean result=false;
		// A null type and any value not in this list are rejected.
		if(machineType!=null&&(machineType.equals("WIN")||
			machineType.equals("NT")||
			machineType.equals("NFS")||
			machineType.equals("FTP")||
			machineType.equals("UNIX")||
			machineType.equals("NETWARE")||
			machineType.equals("autodetect")))
		{
			result=true;
		}
		return result;
	}

	/**
	 * Clears all expanded shares from the connection.
	 *
	 */
	public void clearShares()
	{
		shareTable.clear();
	}
	
	/**
	 * Returns the default password, or an empty string if none is set.
	 *
	 * @return the default password.
	 */
	public String getPassword()
	{
		// Stores the empty string in place of null, so later reads also return "".
		if(password==null)
			password=emptyString;
		return password;
	}
	
	/**
	 * Returns the description associated with the machine.
	 *
	 * @return the description for this machine.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the name of the current encoding, taken from the matching
	 * "encoding_" resource key without that prefix.
	 *
	 * @return the encoding name, or null if none matches.
	 */
	public String getEncodingName()
	{
		// Reverse lookup by value. If several keys share the value, the first one found in hash
		// order wins; for example the key "encoding_latin1" yields "latin1".
		Enumeration en=encodingTable.keys();
		while(en.hasMoreElements())
		{
			String key=(String)en.nextElement();
			String value=(String)encodingTable.get(key);
			if(value.equals(encoding))
			{
				int pos="encoding_".length();
				return key.substring(pos);
			}
		}
		return null;
	}

	/**
	 * Returns the character encoding of the remote machine.
	 *
	 * @return the encoding.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	void putShare(FtpEntry share)
	{
		shareTable.put(share.getTargetPath(),share);
	}

	/**
	 * Sets the default password which will be used with the shares.
	 *
	 * @param pass the default password for all shares.
	 */
	public void setPassword(String pass)
		throws MachineAddException
	{
		String hostType=getMachineType();
		if(!isSupportedType())
		{
			throw new MachineAddException(getMachineName(),
	((String)AppResources.messages.get("invalid_machine_type_prompt")+
		((String)AppResources.messages.get("textseperator"))
		+ getMachineType()));
		}
		password=pass;
		// WIN shares keep their own passwords; for other types every share is overwritten, because
		// the true argument forces it.
		if(!hostType.equals("WIN"))
		{
			Enumeration shares=shareTable.elements();
			while(shares.hasMoreElements())
			{
				FtpEntry share=(FtpEntry)shares.nextElement();
				share.setOsType(password, true);
			}
		}
		modified=true;
	}

	/**
	 * Expands the remote machine by fetching its list of shares.
	 *
	 * @param refresh reacquires the complete list of shares.
	 */
	public synchronized boolean expand(boolean refresh)
		throws MachineAddException
	{
		String hostType=getMachineType();
		if(!isSupportedType())
		{
			throw new MachineAddException(getMachineName(),
		((String)AppResources.messages.get("invalid_machine_type_prompt"))
		+ getMachineType());
		}
		String entry= emptyString;
		// Without a refresh the server is not contacted and the method returns true.
		if(refresh||shareTable==null)
		{
			if(AppResources.fileServletUrl.equals(emptyString))
			{
				System.out.println("no URL defined");
				return false;
			}
			else
			{
				// Only WIN and NT machines list shares; for other types this returns true without
				// calling finishOperation.
				if(!(hostType.equals("WIN")||hostType.equals("NT")))
				{
					return true;
				}
			}
			try
			{
				String line;
				Hashtable postData;
				postData=createRequest("expandMachine");
				//open connection, send request, and receive reply.
				ServerRequest req=new ServerRequest(getApplet(),postData,AppResources.fileServletUrl);
				BufferedReader reply=req.send();
				String shareName= emptyString;
				boolean flag=true;
				line=reply.readLine();
				while(line!=null)
				{
					line=line.trim();
					if(line.length()!=0)
					{
						if(line.startsWith("ERROR: Session"))
						{
							throw new MachineAddException(machineName,
							(String)AppResources.messages.get("applet_warning52")+
							(String)AppResources.messages.get("applet_warning53"));

						}
						else if(line.startsWith("ERROR:"))
						{
							// An error reply clears the stored password before failing.
							password=emptyString;
							throw new MachineAddException(machineName,
									line);
						}
						else
						{
							// The table is cleared and the applet notified only when the first
							// usable line arrives, so an error reply leaves the existing shares in
							// place.
							if(flag)
							{
								shareTable.clear();
								manager.sendToApplet(this);
								flag=false;
							}

							if((hostType.equals("WIN")||hostType.equals("NT")))
							{
								if(!shareTable.containsKey(line))
								{
									FtpEntry sharedDir;
									// An NT machine with a null password uses the constructor
									// without a password.
									if(hostType.equals("NT")&&
										password!=null)
									{
										sharedDir=new FtpEntry(this,line,password, username);
									}
									else if(hostType.equals("WIN"))
									{
										sharedDir=new FtpEntry(this,line, password,username);
									}
									else
									{
										sharedDir=new FtpEntry(this,line, username);
									}
									manager.notifyEntry(sharedDir,this);
									shareTable.put(line,sharedDir);
									if(hostType.equals("NT"))
									{
										// For example NT shares "a" and "b" build
										// "|share=a|share=b", stored under "machine*domain"; WIN
										// builds "|share=a|winpassword=NULL" for each share,
										// stored under the machine name.
										entry = entry + "|" + "share=" + line;
									}
									if(hostType.equals("WIN"))
									{
										entry = entry + "|" + "share=" + line + "|winpassword=NULL";
									}

								}
							}
						}
					}
					line=reply.readLine();
				}
				if(hostType.equals("NT"))
				{
					line = machineName + "*" + domain;
					AppResources.configMap.put(line, entry);
				}
				if(hostType.equals("WIN"))
				{
					AppResources.configMap.put(machineName, entry);
				}

				reply.close();
				reply=null;
				req=null;
			}
			catch(IOException err)
			{
				finishOperation();
				err.printStackTrace();
				String msg=(String)AppResources.messages.get(
					"error_in_communication_to_server");
				if(err instanceof IOException&&err.getMessage().
					startsWith("ERROR:"))
				{
					msg=(String)AppResources.messages.get(
						"error_session_communication");
				}
				throw new MachineAddException(machineName,msg);
			}
		}

		finishOperation();
		return true;
	}

	private synchronized void loadEncodings()
	{
		if(encodingTable==null)
		{
			encodingTable=new Hashtable();
			Enumeration keys=AppResources.messages.keys();
			while(keys.hasMoreElements())
			{
				String key=(String)keys.nextElement();
				if(key.startsWith("encoding_"))
				{
					String value=(String)AppResources.messages.get(key);
					encodingTable.put(key,value);
				}
			}
		}
	}
	
	ConnectionSettings(MachineRegistry manager,String name)
	{
		this.manager=manager;
		machineName=name;
		// Every field starts non-null, and rootPath starts as the bare machine name.
		shareTable=new Hashtable();
		domain=emptyString;
		machineType=emptyString;
		password=emptyString;
		username=emptyString;
		description=emptyString;
		pathSeparator=emptyString;
		rootPath=machineName;
		modified=false;
	}

	/**
	 * Sets the character encoding of the remote machine.
	 *
	 * @param encoding the character encoding of the remote machine.
	 */
	public void setEncoding(String encoding)
	{
		this.encoding=encoding;
	}
	ConnectionSettings(MachineRegistry manager,String name,String domain,
		String description,String encoding)
	{
		this(manager,name);
		loadEncodings();
		this.domain=domain;
		this.description=description;
		this.encoding=encoding;
		// machineType is always empty at this point, so rootPath depends only on whether a domain
		// is given.
		if(machineType.equals("NT")||!domain.equals(emptyString))
			rootPath=machineName+"*"+domain;
		else
			rootPath=machineName;
		System.out.println("Machine type="+machineType);
	}
	
	/**
	 * Sets the NT domain for the machine.
	 *
	 * @param domain the NT domain for the machine.
	 */
	public void setDomain(String domain)
		throws MachineAddException
	{
		String hostType=getMachineType();
		if(!isSupportedType())
		{
			System.out.println("Could not set domain due to invalid machine type " + hostType);
			throw new MachineAddException(getMachineName(),
		((String)AppResources.messages.get("invalid_machine_type_prompt"))
		+ getMachineType());
		}
		this.domain=domain;
		// rootPath changes only for NT machines; for other types the domain is stored but rootPath
		// stays as it was.
		if(hostType.equals("NT"))
		{
			rootPath=machineName+"*"+domain;
		}
	}
	
	private synchronized Hashtable createRequest(String funcName)
	{
		// Hashtable rejects null values, so each value put here must be non-null when this is
		// called, including the result of getEncodingName.
		Hashtable postData=new Hashtable();
		//Construct a Hashtable containing data to post to server.
		postData.put("func",funcName);
		postData.put("machine",machineName);
		postData.put("domain",domain);
		postData.put("type",machineType);
		postData.put("usersession",AppResources.userSession);
		postData.put("username",username);
		postData.put("pass",password);
		postData.put("tmpdir",AppResources.tmpDir);
		postData.put("machine_encoding",getEncodingName());
		return postData;
	}

	void setPathSeparator(String pathSeparator)
	{
		this.pathSeparator=pathSeparator;
	}

	/**
	 * Returns the name of the machine.
	 *
	 * @return the machine name associated with this connection.
	 */
	public String getMachineName()
	{
		return machineName;
	}

	/**
	 * Returns the root path of the machine: the machine name, followed by
	 * "*" and the domain where a domain applies.
	 *
	 * @return the root path of the machine.
	 */
	public String getRootPath()
	{
		return rootPath;
	}
	
	private void propagateCredentials()
	{
		Enumeration dirs=shareTable.elements();
		while(dirs.hasMoreElements())
		{
			FtpEntry share=(FtpEntry)dirs.nextElement();
			share.setUserNameIfAbsent(username);
			share.setOsTypeIfAbsent(password);
		}
	}
	
	String getPathSeparator()
	{
		return pathSeparator;
	}

	/**
	 * Defines the host type.
	 *
	 * @param hostType the operating system type of the remote machine, if known.
	 */
	public void setMachineType(String hostType)
		throws MachineAddException
	{
		String temp=machineType;
		machineType=hostType;
		if(!isSupportedType())
		{
			// A rejected type restores the previous one, so the settings are left unchanged.
			machineType=temp;
			throw new MachineAddException(getMachineName(),
			(String)AppResources.messages.get(
"invalid_machine_type_prompt")+((String)AppResources.messages.get("textseperator"))
			+ getMachineType());
		}
		if(machineType!=null)
		{
			// For example NT "srv1" in domain "CORP" gives "srv1*CORP"; every other type gives
			// "srv1".
			if(machineType.equals("NT"))
				rootPath=machineName+"*"+domain;
			else
				rootPath=machineName;
		}
	}
	
	/**
	 * Removes a share from list associated with the remote machine.
	 *
	 * @param share the share to be removed.
	 */
	public void removeShare(FtpEntry share)
	{
		shareTable.remove(share.getTargetPath());
	}
	
	NetFileApplet getApplet()
	{
		return manager.getApplet();
	}

	/**
	 * Sets the default username which will be used for the shares.
	 *
	 * @param user the default username to be used for all shares.
	 */
	public void setUsername(String user)
		throws MachineAddException
	{
		String hostType=getMachineType();
		if(!isSupportedType())
		{
			throw new MachineAddException(getMachineName(),
		((String)AppResources.messages.get("invalid_machine_type_prompt"))
		+ getMachineType());
		}
		username=user;
		// WIN shares keep their own usernames; for other types every share is overwritten.
		if(!hostType.equals("WIN"))
		{
			Enumeration shares=shareTable.elements();
			while(shares.hasMoreElements())
			{
				FtpEntry share=(FtpEntry)shares.nextElement();
				share.setUserName(username, true);
			}
		}
	}

	/**
	 * Returns the default username.
	 *
	 * @return the default username to be used for all shares.
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Returns the operating system type of the remote machine. 
	 *
	 * @return the type of the operating system which is serving remote shares.
	 */
	public String getMachineType()
	{
		return machineType;
	}
}
