import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  The FileDownloadThread is a thread of execution run by the
 *  applet just to download files selected by the user.
 */
class FileDownloadThread extends Thread
{
  /**
   *  The applet's user interface. Used extensively by this
   *  class.
   */
  private final DialogOwner session;

  /**
   *  The id of the current request. It is set to a new value
   *  for each open-file request.
   */
  private String requestId;

 /**
   * This method asks the server to open the given file for download.
   *
   * @param name    The name of the file being downloaded.
   * @return The first line of the server's response.
   */
  private String requestOpenFile(String name) throws Exception
  {
    // The open parameters are a clone of the session options, so changing func and filename here
    // leaves session.options untouched.
    Hashtable ossArguments = buildOpenParams(name);

    // The new id is stored in requestId, which buildDownloadUrl puts into the download URL. For
    // each file, requestOpenFile must therefore run before downloadFile.
    String session_id = newRequestId();
    ossArguments.put ("nfid", session_id);
    
    // set up request to the open-file servlet
    ServerRequest req = new ServerRequest(session.applet,
                                           ossArguments,
                                           AppResources.openServletUrl);
    req.enableHeaders();
    req.addHeader("NetFileOpenFileProcessMethod", "ObjectProcessor");
    BufferedReader inputStream = req.send();
    req.disableHeaders();

    // The first line is either an error or the processing method. For "ERROR:text", the exception
    // message is "text".
    String returnCodeOrMethod = inputStream.readLine().trim();
    if (returnCodeOrMethod.startsWith("ERROR"))
    {
      String errorMsg = returnCodeOrMethod.substring(Math.min("ERROR:".length(),
                         returnCodeOrMethod.length()));
      throw new Exception(errorMsg);
    }

    inputStream.close(); 

    return returnCodeOrMethod;
  }

  /**
   *  This method creates a local directory for file
   *  downloads. It fails if the directory exists already.
   *
   *  @param dlloc  The local system location of the download
   *                directory
   *  @param ddir The local directory
   *  @return A java.io.File representing the local directory.
   *  @see java.io.File
   */
  private File createTargetDirectory( String dlloc, String ddir )
    throws Exception
  {
      // request security privileges if necessary, then do file ops in the same call

      SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
      if (AppletSecurityCalls.VENDOR_NONE != call.getVendor())
      {
          try
          {
              // Invoke the method via reflection and ditch the return value.
              // The important thing is that if we were given permission, then we will not have a
              // security access exception.
              call.getMethod().invoke(null, call.getArgs());
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
              // Forbidden-target failures are rethrown as SecurityException. Any other failure is
              // rethrown unchanged.
              if (AppletSecurityCalls.isForbiddenTargetException(ex))
                  throw new SecurityException(ex.toString());
              else
                  throw ex;
          }
      }

    // Convert the path delimiters of ddir, which was built on
    // the server, to the local file separator.
    
    if ((File.separatorChar == '/') && (ddir.indexOf("\\")>-1))
      ddir = ddir.replace('\\','/');
    else if ((File.separatorChar=='\\') && (ddir.indexOf("/")>-1))
      ddir = ddir.replace('/','\\');
   
    // Remove the trailing separator of dlloc and the leading
    // separator of ddir before combining them.
    if (dlloc.endsWith("/") || dlloc.endsWith("\\")) dlloc = dlloc.substring(0, dlloc.length()-1);
    // Trimming avoids a doubled separator. For example, dlloc "C:\dl\" and ddir "\docs" combine
    // into "C:\dl\docs".
    if (ddir.startsWith("/") || ddir.startsWith("\\")) ddir = ddir.substring(1); 
    File d = new File( dlloc +  File.separator + ddir);

    // Canonical paths resolve "..", so a server-built ddir that points outside dlloc is rejected
    // before anything is created.
    if ( ! isInside( new File( dlloc + File.separator ), d ) )
    {
      throw new Exception(
         (String) AppResources.messages.get( "local_Dir_create_failure" ));
    }

    // An existing directory is an error. A repeated download into the same place fails, and so
    // does a subfolder whose directory already exists locally.
    if ( d.exists() )
    {
      throw new Exception(
            (String) AppResources.messages.get( "target_directory_exists" ));
    }

    File current = new File( dlloc );
    // Only dlloc itself is checked for write permission. The intermediate directories are left to
    // mkdirs.
    boolean writeable = current.canWrite();
    if ( ! writeable )
    {
      throw new Exception(
        (String) AppResources.messages.get( "local_Dir_nowriteperm" ));
    }

    if ( ! d.mkdirs() )
    {
      throw new Exception(
         (String) AppResources.messages.get( "local_Dir_create_failure" ));
    }

    return d;
  }

  /**
   *  Tells whether the given file lies below the given base folder.
   *
   *  @param base   The base folder
   *  @param target The file to check
   *  @return true if target is located inside base.
   */
  private static boolean isInside( File base, File target ) throws IOException
  {
    String basePath = base.getCanonicalPath();
    // The trailing separator stops a sibling from matching. Base "/dl" must not accept "/dl2/x".
    if ( ! basePath.endsWith( File.separator ) ) basePath += File.separator;
    return target.getCanonicalPath().startsWith( basePath );
  }

  private Hashtable buildOpenParams(String name)
  {
    // This is a shallow clone, so removing or replacing keys does not affect the session's table.
    Hashtable props = (Hashtable) session.options.clone();
    props.remove( "applet" );
    props.remove( "func" );
    props.remove( "filename" );

    // Add parameters to properties list.
    props.put( "func", "Open" );
    props.put( "filename", name );

    return props;
  }

  /**
   *  This method is the heart of the FileDownloadThread.
   *  It downloads the files of the current folder and then
   *  recurses into each of its subfolders.
   *
   *  @param fileTarget The current folder on the client system.
   *                    This indicates the folder in use on the
   *                    client.
   *  @param ddir   The request parameters describing the current
   *                folder on the remote server.
   */
  private void downloadFolder( File fileTarget,
                Hashtable ddir )
  throws Exception
  {
    // Closing the dialog stops the recursion both before and after the listing request.
    if ( session.closed ) return;

    // Begin download folder

    ddir.remove( "func" );
    // At the top level ddir is session.options itself, so this func switch is visible to the whole
    // session.
    ddir.put( "func", "download_folder" );

    // request the listing of this folder; this fills the
    // session's lists of files and subdirectories
    session.updater.getFilesList2( ddir );

    ddir.remove( "func" );
    // func is set back to "Open" right after the listing, so later open requests built from these
    // options use it.
    ddir.put( "func", "Open" );

    Vector fileNames = session.pendingItems;
    Vector dirs = session.items;

    if ( session.closed ) return;

    // Here, download all the files in this folder.
    if ( fileNames != null && ! fileNames.isEmpty() )
    {
      downloadFiles( fileNames, fileTarget );
    } 

    // Then create and download each subfolder.
    if ( dirs != null && ! dirs.isEmpty() )
    {
      Enumeration e = session.items.elements();

      while ( e.hasMoreElements() )
      {
        String dir = (String) e.nextElement();

        // The local target is DownloadLocation plus DownloadDir plus the subfolder. With
        // DownloadDir "docs" and dir "a", this gives "docs/a" on a "/" system.
        String dloc   = (String) ddir.get("DownloadLocation");
        StringBuffer prot = new StringBuffer().append((String)ddir.get("DownloadDir"));
        fileTarget = createTargetDirectory( dloc,
                                                              prot.append(File.separator).append(dir).toString() );

        // Descend into the subdirectory on the server side
        String restoreDir = (String)ddir.remove("dir");
        // Server paths use the separator chosen in run from the server type, while local paths use
        // File.separator.
        ddir.put( "dir", restoreDir+session.statusPanel.getSeparator()+dir );
        // and in the DownloadDir entry
        String restoreDownloadDir = (String)ddir.remove("DownloadDir");
        ddir.put( "DownloadDir", restoreDownloadDir+session.statusPanel.getSeparator()+dir );

        downloadFolder( fileTarget, ddir );
        
        // Remove these directories from the ddir list
        ddir.remove( "dir");
        // The parent values are restored so the next sibling subfolder starts from this folder's
        // paths, not from the one just visited.
        ddir.remove( "DownloadDir");
        // Restore the previous values
        ddir.put( "dir", restoreDir);
        ddir.put( "DownloadDir", restoreDownloadDir );
      }
    }
  }

  /**
   * This method creates the URL of the download servlet for the current request.
   *
   * @param fileName The name of the file.
   * @param filePath The path of the file.
   * @param function The function to be invoked.
   *
   * @return The URL to be invoked for this actions, or null if it is malformed.
   */
  private URL buildDownloadUrl(String fileName, String filePath, String function)
          throws MalformedURLException
  {
    StringBuffer buf = new StringBuffer();
    buf.append( AppResources.openServletUrl );
    // This uses the id from the most recent newRequestId call, which is the open request for the
    // same file.
    buf.append( "?nfid=" ).append(requestId);
    buf.append( "&function=" ).append(function);
    buf.append( "&locale=" ).append(AppResources.locale);

    try
    {
      return new URL(session.applet.getCodeBase(), buf.toString());
    }
    catch ( MalformedURLException muloc )
    {
      muloc.printStackTrace();
    }
    return null;
  }

  /**
   *  This method is the interface link to the file download
   *  servlet. Called from the recursive folder downloader,
   *  this method does the HTTP link and file I/O. 
   *
   *  @param fileTarget A java.io.File handle to the current
   *                    local folder where this file will reside
   *                    after downloading from the server.
   *  @param name The name of the specific file to download.
   *  @param ss   The server's response to the open request.
   *  @return The status of the download.
   */
  private String downloadFile( File fileTarget, 
                                      String name,
                                      String ss)
  throws Exception
  {
      // request security privileges if necessary, then do file ops in the same call

      SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.FILE);
      if (AppletSecurityCalls.VENDOR_NONE != call.getVendor())
      {
          try
          {
              // Invoke the method via reflection and ditch the return value.
              // The important thing is that if we were given permission, then we will not have a
              // security access exception.
              call.getMethod().invoke(null, call.getArgs());
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
              if (AppletSecurityCalls.isForbiddenTargetException(ex))
                  throw new SecurityException(ex.toString());
              else
                  throw ex;
          }
      }

    int bytesRead = 0;
    final int     BUFFSIZE = 16384;
        File         f = new File(fileTarget, name);
    // A name that resolves outside the folder is skipped with an empty status, which downloadFiles
    // reports as download_failed.
    if ( ! isInside( fileTarget, f ) )
    {
      return "";
    }
    InputStream    is    = null;
    FileOutputStream     os    = null;

    String        cStatus = "";

    try
    {
      // open connection to downloadfolder servlet and check for
      // an error response.
      URL dfservlet = buildDownloadUrl(name, ss, "downloadFolder");

      URLConnection requestCX = openConnection(dfservlet);

      // Invoke downloadfolder servlet
      is = requestCX.getInputStream();
      // Open output to local file
      os = new FileOutputStream(f);

      // Read and check the start of the servlet response.
      byte    iBuff[] = new byte[BUFFSIZE];
      byte    header[] = new byte[1024];
      String  status;

      // The first read of up to 1024 bytes decides between an error reply and file content.
      bytesRead = is.read(header);
      status = new String (header);
      if (status.startsWith("NetFileOpenFileError:"))
      {
        // trim also removes the zero bytes left in the unfilled part of the header buffer.
        status = status.substring("NetFileOpenFileError:".length()).trim();
        return status;
      }
    
      // For a normal reply the header bytes are already file content, so they are written before
      // the rest.
      // An empty file gives -1 here and nothing to write.
      if (bytesRead > 0) os.write( header, 0, bytesRead);
      // Download the FILE
      int i = 0;
      while ( (i = is.read(iBuff)) > -1 )
      {
        os.write( iBuff, 0, i );
      }
      os.close();
      // os is set to null so the finally block does not close it a second time.
      os = null;
          
      cStatus = (String) AppResources.messages.get( "downloadComplete" );
    }
    catch ( Exception e )
    {
      // *** trap any error going on here
      e.printStackTrace();
      // cStatus is still "" here, so the result starts with " (" followed by the warning text.
      cStatus += " ("
        + (String) AppResources.messages.get( "applet_warning28" ) + " )";
    try
    {
      os.close();
      os = null;
      // The partial local file is deleted after a failed transfer.
      f.delete();
    }
    catch ( Exception exf ) {}
    }
    finally
    {
      try
      {
        if ( is != null ) is.close();
        if ( os != null ) os.close();
      }
      catch ( Exception ioe ) {}
    }

    return cStatus;
  }

  /**
   *  This method opens the HTTP connection to the 
   *  servlet that handles the file download.
   *
   *  @param  dfservlet A URL object that goes to the servlet
   *  @return An opened URLConnection
   */
  private URLConnection openConnection( URL dfservlet )
    throws Exception
  {
  URLConnection requestCX = dfservlet.openConnection();
  if(System.getProperty("java.vendor").toUpperCase().startsWith("APPLE"))
  {
  // on Apple VMs the session cookie is set explicitly.
      String cookieValue = session.applet.getParameter("cookiename");
      // The cookie value is the cookiename parameter directly followed by the nfid parameter.
      cookieValue += session.applet.getParameter("nfid");
      requestCX.setRequestProperty("Cookie", cookieValue);
  }
  requestCX.setRequestProperty("nfid",session.applet.getParameter("nfid"));

    requestCX.setUseCaches(false);
    requestCX.setDoOutput(false);
    requestCX.setDoInput(true);
    requestCX.setAllowUserInteraction(false);
    requestCX.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded" );
    return requestCX;
  }

  /**
   * This method iterates across the filenames and calls the method to download them.
   *
   * @param names A vector containing the names of the files.
   * @param tdir The target directory.
   */
   private void downloadFiles(Vector names, File tdir) throws Exception
  {
      Enumeration nameEnum = names.elements();
      String vms = (String)session.options.get("VMS");
      // The closed flag is checked between files, so closing the dialog stops after the file
      // currently being transferred.
      while (nameEnum.hasMoreElements() && !session.closed)
      {
        String name;
        name = (String) nameEnum.nextElement();
        if (name.startsWith("ERROR"))
        {
            session.statusPanel.showCurrentFile("", vms, tdir); 
            // The first six characters are dropped, which is the "ERROR:" prefix.
            session.statusPanel.showStatus(name.substring(6));
            continue;
        }
        session.options.remove("filename");
        session.options.put("filename", name);
        session.statusPanel.showCurrentFile(name, vms, tdir);
        String fileString = null;
        try 
        {
            // A failed open request skips only this file. A failure inside downloadFile is
            // rethrown and ends the whole run.
            fileString =  requestOpenFile(name);
        }catch(Exception ex){
            session.statusPanel.showStatus(ex.getMessage());
            continue;
        }
        try
        {
          String status = downloadFile( tdir, name, fileString);

          if (status == null || status.trim().equals("") )
            session.statusPanel.showStatus( (String)AppResources.messages.get("download_failed") );
          else
            session.statusPanel.showStatus( status );  
          System.out.println("Status of download for " + name + " is " + status);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          throw ex;
        }

        System.gc();
      }
   }
  
  /**
   * This method creates a new request id for each request.
   *
   * @return The new request id.
   */
  private String newRequestId()
  {
    Long rId = new Long(System.currentTimeMillis());
    // The id is the time in milliseconds followed by the hash code. With 1000 ms and hash 42 it is
    // "100042".
    requestId = rId.toString() + hashCode();
    return requestId;
  }

  /**
   *  Constructor for the FileDownloadThread object
   *
   *  @param session The dialog that started the thread
   */
  FileDownloadThread( DialogOwner session )
  {
    this.session = session;
    requestId = "";
  }

  /**
   *  This method creates the local download directory and
   *  then initiates the download of the folder.
   */
  public void run() 
  {
    try
    {
      File sourceDirectory = createTargetDirectory(
                (String) session.options.get("DownloadLocation"),
                (String) session.options.get("DownloadDir") );
      String type = (String)session.options.get("type");
      // The separator must be set before downloadFolder, which uses it to build server-side paths.
      if ( type.equalsIgnoreCase("WIN") || type.equalsIgnoreCase("NT"))
      { 
        session.statusPanel.setSeparator("\\");
      } else{ 
        session.statusPanel.setSeparator("/");
      }
      downloadFolder( sourceDirectory, session.options );
    }
    catch (Exception ex)
    {
            String exMess = ex.getMessage();
      // Any failure hides the dialog and shows a warning. showCompleted is reached only when the
      // whole tree downloaded without an exception.
      session.setDialogVisible( false );
      new WarningDialog(exMess, true);
      session.finish();
        return;
    }
    session.showCompleted();
    return;
  }
}
