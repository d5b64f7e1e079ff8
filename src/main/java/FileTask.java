/*
 * Runs as a thread that registers the file with the open servlet under a fresh nfid and reads the
 * first reply line. It then either shows an error or opens the open servlet's page for that nfid
 * in a new browser window. Running tasks are kept in a shared list so that cancelAll can interrupt
 * them; an interrupted task still finishes its request but skips opening the page.
 */
import java.io.BufferedReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Opens ("viewFile") or downloads ("downloadFile") one file: the open servlet is told the file
 * under a new nfid, then the browser is sent to the open servlet's page for that nfid.
 */
class FileTask extends Thread {
    /**
     * Shared by all tasks: each run adds and removes itself, and cancelAll empties the list while
     * holding its lock.
     */
    private static final Vector running = new Vector();
    private final FileOperations fileObject;
    private final MainPanel frame;
    private final String fileName;
    private final String func;

    FileTask(FileOperations fileObject, MainPanel frame, String fileName, String func) {
        this.fileObject = fileObject;
        this.frame = frame;
        this.fileName = fileName;
        this.func = func;
    }

    static void cancelAll() {
        synchronized (running) {
            for (int i = 0; i < running.size(); i++) ((Thread)running.elementAt(i)).interrupt();
            running.removeAllElements();
        }
    }

    public void run() {
        running.addElement(this);
        try {
            // The time in milliseconds is followed by the thread id, so two tasks started in the
            // same millisecond still get different nfids; a time of 1000 and id 12 give "100012".
            String nfid = Long.toString(System.currentTimeMillis()) + getId();
            Hashtable params = fileObject.buildParams();
            params.put("nfid", nfid);
            params.put("func", "openFile");
            params.put("filename", fileName);
            ServerRequest request = new ServerRequest(frame.getApplet(), params, AppResources.openServletUrl);
            request.enableHeaders();
            request.addHeader("NetFileOpenFileProcessMethod", "ObjectProcessor");
            BufferedReader reader = request.send();
            String response = reader.readLine();
            reader.close();
            // Only the first reply line is read. If it begins with ERROR: after trimming, it is
            // shown without that prefix and no page is opened.
            if (response != null && response.trim().startsWith("ERROR:")) {
                frame.showError(response.trim().substring("ERROR:".length()));
            } else if (!isInterrupted()) {
                URL url = new URL(frame.getCodeBase(), AppResources.openServletUrl + "?nfid=" + nfid
                    + "&function=" + func + "&locale=" + AppResources.locale);
                frame.getApplet().getAppletContext().showDocument(url, "_blank");
            }
        } catch (Exception e) {
            frame.showError(e.getMessage());
        } finally {
            running.removeElement(this);
        }
    }
}
