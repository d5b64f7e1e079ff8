import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the file manager's open/download servlet (a GatewayServer handler) on the file
 * servlet's folder. A POST like the file servlet's (a serialized Hashtable) with func openFile or
 * Open names a file (VMS, dir, filename) under an id (nfid); the reply is "OK" or "ERROR: text"
 * after the serialization header. A GET with that nfid (function viewFile, downloadFile or
 * downloadFolder) then answers the file's bytes, or "NetFileOpenFileError: text".
 */
public class NetFileOpenServlet implements GatewayServer.Handler {
    private final NetFileServlet files;
    private final Map<String, File> opened = new HashMap<String, File>();

    public NetFileOpenServlet(NetFileServlet files) {
        this.files = files;
    }

    public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        OutputStream o = resp.getOutputStream();
        if (req.getMethod().equals("GET")) {
            File f;
            synchronized (opened) {
                f = opened.get(req.getParameter("nfid"));
            }
            String type = f == null ? null : java.net.URLConnection.guessContentTypeFromName(f.getName());
            // viewFile answers the file's MIME type, so that the browser shows it
            resp.setContentType("viewFile".equals(req.getParameter("function")) && type != null ? type : "application/octet-stream");
            if (f == null) o.write("NetFileOpenFileError: no file opened".getBytes(StandardCharsets.UTF_8));
            else o.write(Files.readAllBytes(f.toPath()));
            return;
        }
        String reply = "OK";
        try {
            Hashtable params = (Hashtable) new ObjectInputStream(new ByteArrayInputStream(req.getBody())).readObject();
            String func = String.valueOf(params.get("func"));
            if (!func.equals("openFile") && !func.equals("Open")) throw new IOException("unknown function " + func);
            String name = String.valueOf(params.get("filename"));
            if (name.contains("/") || name.contains("\\") || name.equals("..")) throw new IOException("invalid file name " + name);
            File f = new File(files.folder(params), name);
            if (!f.isFile()) throw new IOException("no such file " + name);
            synchronized (opened) {
                opened.put(String.valueOf(params.get("nfid")), f);
            }
        } catch (Exception e) {
            reply = "ERROR: " + e.getMessage();
        }
        resp.setContentType("text/plain; charset=UTF-8");
        new ObjectOutputStream(o).flush();
        o.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
