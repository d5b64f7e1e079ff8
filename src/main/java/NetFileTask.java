/*
 * Searches a remote host for files matching a pattern on its own thread, and opens a remote file
 * for viewing, both by posting parameter tables to servlet URLs through ServerRequest. The
 * constructors fix the connection details, the start directory and a path separator, which is
 * backslash for "WIN" machines and slash otherwise. run either sends a searchFile request and
 * streams each result line into the owner window, or, in folder mode, shows a share dialog
 * instead. openRemoteFile splits the path, rebases the directory against the session's target path
 * and posts openFile. On success it opens a viewFile URL that reuses the same generated nfid, and
 * failures in either path go to the panel's showError.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

class NetFileTask extends Thread {
  private static final SecureRandom RANDOM = new SecureRandom();
  /**
   * Holds the last id built by generateSessionId; it starts empty and is reused in the view URL
   * after the openFile request.
   */
  private String sessionId;
  /**
   * Directory sent as "dir" in a search: the owner's search path, or the source's path when built
   * from an EncodingSource.
   */
  private String searchDir;
  private final Owner window;
  private MainPanel dialogHandler;
  private EncodingSource selection;
  private FtpEntry session;
  private ConnectionSettings hostInfo;
  /**
   * Separator used when rebuilding directory paths for the remote host.
   */
  private String pathSeparator;
  private String pattern;

  // Strips the leading components of the target path from the given directory path
  // and rebuilds the remainder with the host's path separator.
  private String parseDirPath(String path, String targetPath) throws Exception {
        // Example with target "/a/b" and path "/a/b/c/d/": the first loop consumes "a" and "b",
        // the rebuild gives "/c/d/", and trimming yields "/c/d". That becomes "\c\d" on a WIN
        // host.
        if (targetPath == null) {
            throw new Exception("null directory path");
        }
        else if (targetPath.equals(this.window.searchPath)) {
            System.out.println("parsed dir path=" + path);
            return path;
        }
        else {
            StringTokenizer targetTokens = new StringTokenizer(targetPath, "\\/");
            int targetCount = targetTokens.countTokens();
            // A target made only of separators has no components to strip, so the path is returned
            // unchanged.
            if (targetCount < 1) {
                return path;
            }
            else {
                StringTokenizer pathTokens = new StringTokenizer(path, "\\/");
                int pathCount = pathTokens.countTokens();
                // The target cannot be a prefix of a path that has fewer components.
                if (targetCount > pathCount) {
                    throw new Exception("File path is invalid");
                }
                else {
                    // Skips as many leading path components as the target has; tokens are counted,
                    // not compared by name.
                    while (pathTokens.hasMoreTokens()) {
                        --targetCount;
                        --pathCount;
                        pathTokens.nextToken();
                        if (targetCount < 1) {
                            break;
                        }
                    }

                    path = this.pathSeparator;
                    StringBuffer buffer = new StringBuffer(path);

                    while(pathTokens.hasMoreTokens()) {
                        buffer.append(pathTokens.nextToken());
                        buffer.append(this.pathSeparator);
                    }

                    path = buffer.toString();
                    // Drops the trailing separator, but keeps a lone separator so a path equal to
                    // the target becomes the root "/" rather than an empty string.
                    if (path.length() > 1) {
                        path = path.substring(0, path.length() - 1);
                    }

                    System.out.println("parsed dir path=" + path);
                    return path;
                }
            }
        }
    }

  /**
   * Returns {directory, fileName}, splitting at the last slash or backslash; if neither occurs,
   * both entries stay null. For "/a/b/c/f.txt" with target "/a/b" it gives {"/c", "f.txt"}.
   */
  private String[] splitPath(String fullPath) throws Exception {
        String[] parts = new String[2];
        if (fullPath == null) {
            throw new Exception("null file name");
        }
        else if (fullPath.equals(this.window.searchPath)) {
            throw new Exception("empty file name");
        }
        else {
            for(int index = fullPath.length() - 1; index > -1; --index) {
                if (fullPath.charAt(index) == '\\' || fullPath.charAt(index) == '/') {
                    parts[1] = fullPath.substring(index + 1, fullPath.length());
                    // The directory part keeps its trailing separator here; parseDirPath removes
                    // it when rebuilding.
                    parts[0] = fullPath.substring(0, index + 1);
                    parts[0] = this.parseDirPath(parts[0], this.session.getTargetPath());
                    break;
                }
            }

            return parts;
        }
    }

    public void openRemoteFile(String filePath) {
        BufferedReader reader = null;
        ServerRequest request = null;

        try {
            String[] parts = this.splitPath(filePath);
            String directory = parts[0];
            String fileName = parts[1];
            if (AppResources.openServletUrl.equals(this.window.searchPath)) {
                throw new Exception("NetFile URL is null");
            }
            else {
                Hashtable params = new Hashtable();
                // generateSessionId must run before the view URL is built below, because that URL
                // reads the stored sessionId.
                params.put("nfid", this.generateSessionId());
                params.put("func", "openFile");
                params.put("usersession", AppResources.userSession);
                params.put("username", this.hostInfo.getUsername());
                params.put("pass", this.session.getOsType());
                params.put("machine", this.hostInfo.getMachineName());
                params.put("type", this.hostInfo.getMachineType());
                params.put("domain", this.hostInfo.getDomain());
                params.put("dir", directory);
                params.put("VMS", this.session.getTargetPath());
                params.put("filename", fileName);
                params.put("tmpdir", AppResources.tmpDir);
                params.put("machine_encoding", this.hostInfo.getEncodingName());
                request = new ServerRequest(this.session.getApplet(), params, AppResources.openServletUrl);
                // The extra header is enabled only around send and disabled again afterwards.
                request.enableHeaders();
                request.addHeader("NetFileOpenFileProcessMethod", "ObjectProcessor");
                reader = request.send();
                request.disableHeaders();
                // Only the first response line is checked: an "ERROR:" prefix aborts with the rest
                // of the line as the message, and anything else counts as success.
                String response = reader.readLine().trim();
                if (response.startsWith("ERROR:")) {
                    String errorMessage = response.substring("ERROR:".length(), response.length());
                    throw new Exception(errorMessage);
                }
                else {
                    StringBuffer viewUrl = new StringBuffer();
                    viewUrl.append(AppResources.openServletUrl);
                    viewUrl.append("?nfid=").append(this.sessionId);
                    viewUrl.append("&function=viewFile");
                    viewUrl.append("&locale=").append(AppResources.locale);
                    // Resolved against the applet's code base and shown in a new browser window
                    // ("_blank"), so the file is fetched by the viewFile call with the same nfid.
                    URL url = new URL(this.session.getApplet().getCodeBase(), viewUrl.toString());
                    this.session.getApplet().getAppletContext().showDocument(url, "_blank");
                }
            }
        }
        catch (IOException e) {
            // A server error carried inside an IOException is replaced by the localized
            // session-communication message.
            if (e instanceof IOException && e.getMessage() != null && e.getMessage().startsWith("ERROR:")) {
                this.dialogHandler.showError((String)AppResources.messages.get("error_session_communication"));
                return;
            }
            this.dialogHandler.showError(e.getMessage());
            return;
        }
        catch (Exception e) {
            this.dialogHandler.showError(e.getMessage());
            return;
        }
        finally {
            // The reader is closed on every exit path, and failures while closing are ignored so
            // they cannot hide the original error.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

    }

  /**
   * Delegates using source.getServer() for the session, then overrides the search directory with
   * the source's own path.
   */
  NetFileTask(Owner owner, MainPanel panel, String pattern, EncodingSource source) {
    this(owner, panel, pattern, source.getServer());
    this.selection = source;
    this.searchDir = source.getPath();
  }

  private String generateSessionId() {
    Long now = new Long(System.currentTimeMillis());
    // Appends a random long with its sign bit cleared, so the suffix is never negative and the id
    // has no '-' inside it.
    this.sessionId = now.toString() + (RANDOM.nextLong() & Long.MAX_VALUE);
    return this.sessionId;
  }

  /**
   * The separator chosen here is what parseDirPath uses, so it must match the remote machine type.
   */
  NetFileTask(Owner owner, MainPanel panel, String pattern, FtpEntry entry) {
    this(owner, panel, pattern);
    this.session = entry;
    this.hostInfo = entry.getConnectionInfo();
    this.searchDir = owner.searchPath;
    this.pathSeparator = "/";
    if (this.hostInfo.getMachineType().equals("WIN")) {
      this.pathSeparator = "\\";
    }
  }

  /**
   * Base constructor; session and hostInfo stay unset, and run and openRemoteFile dereference
   * them, so this one is meant to be reached through the other constructors.
   */
  NetFileTask(Owner owner, MainPanel panel, String pattern) {
    this.window = owner;
    this.sessionId = "";
    this.dialogHandler = panel;
    this.pattern = pattern;
  }

  public void run() {
    try {
      if (AppResources.fileServletUrl.equals(this.window.searchPath)) {
        throw new Exception("null NetFile URL");
      }

      // In folder mode no search request is sent; the share dialog is shown with the target path
      // instead.
      if (!this.session.isFolderMode()) {
        Hashtable params = new Hashtable();
        params.put("func", "searchFile");
        params.put("usersession", AppResources.userSession);
        params.put("username", this.session.getUserName());
        params.put("pass", this.session.getOsType());
        params.put("machine", this.hostInfo.getMachineName());
        params.put("type", this.hostInfo.getMachineType());
        params.put("domain", this.hostInfo.getDomain());
        params.put("dir", this.searchDir);
        params.put("VMS", this.session.getTargetPath());
        params.put("pattern", this.pattern);
        params.put("maxsearchdir", AppResources.maxSearchDir);
        params.put("tmpdir", AppResources.tmpDir);
        params.put("machine_encoding", this.hostInfo.getEncodingName());

        ServerRequest request = new ServerRequest(this.session.getApplet(), params, AppResources.fileServletUrl);

        BufferedReader reader = request.send();
        // Resets the count label to zero before results arrive.
        this.window.countLabel.setText((String)AppResources.messages.get("files_found") + 0);
        boolean exceeded = false;
        String exceedMessage = "";

        String line;
        while((line = reader.readLine()) != null) {
          line = line.trim();
          // Lines equal to the owner's search path are skipped.
          if (!line.equals(this.window.searchPath)) {
            if (line.startsWith("ERROR:")) {
              String errorMessage = line.substring("ERROR:".length(), line.length());
              // The first "ERROR:" line stops reading and raises an error that names the machine.
              throw new DataEntryException(this.hostInfo.getMachineName(), (String)AppResources.messages.get("unable_to_search") + errorMessage);
            }

            // "EXCEED:" does not stop reading: its text is kept, every later result is still
            // added, and the warning is shown only after the window appears.
            if (line.startsWith("EXCEED:")) {
              String limitMessage = line.substring("EXCEED:".length());
              exceeded = true;
              exceedMessage = limitMessage;
            }
            else {
              this.window.addMatch(line);
            }
          }
        }

        this.window.setSize(400, 300);
        this.window.setVisible(true);
        if (exceeded) {
          new WarningDialog(exceedMessage, true);
        }

      }
      else {
        this.dialogHandler.showShareDialog((String)AppResources.messages.get("sharedata"), (String)AppResources.messages.get("prompt2"), (String)AppResources.messages.get("prompt3"), this.session.getTargetPath(), false, false, (String)AppResources.messages.get("prompt5"), true, this.session, (DialogState)null, (String)AppResources.messages.get("searchfunc"));
      }
    }
    catch (Exception e) {
      // For a server error inside an IOException this shows the localized message first; the raw
      // message is still shown afterwards by the line below.
      if (e instanceof IOException && e.getMessage().startsWith("ERROR:")) {
        this.dialogHandler.showError((String)AppResources.messages.get("error_session_communication"));
      }

      e.printStackTrace();
      this.dialogHandler.showError(e.getMessage());
    }

  }
}
