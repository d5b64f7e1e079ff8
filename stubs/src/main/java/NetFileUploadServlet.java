import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the file manager's upload servlet as the Swing front end sends to it (001's
 * UploadWorker), a GatewayServer handler writing into the file servlet's folder. A file comes
 * in a series of POSTs to the same URL (its "id" parameter): each body is a 128-byte block
 * holding "NFUP<n>END", a newline, n bytes of fields ("Name=value" lines, the value URL-encoded),
 * then bytes of the file. SNo 1 carries the fields (ShareName, Dir, FileName, ...) and the file's
 * start, later ones the rest; SNo -999 ends the upload, -888 cancels it and deletes the part.
 * The reply is plain text, "ERROR:text" on an error. The AWT front end (003's FileUploader) sends
 * the same blocks with its own field names (filename, VMS, dir) and reads the reply as a serialized
 * String.
 */
public class NetFileUploadServlet implements GatewayServer.Handler {
    private final NetFileServlet files;
    private final Map<String, File> uploads = new HashMap<String, File>();
    private final java.util.Set<String> awtUploads = new java.util.HashSet<String>();

    public NetFileUploadServlet(NetFileServlet files) {
        this.files = files;
    }

    public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        String reply = "OK";
        String id = req.getParameter("id");
        boolean awt = false;
        try {
            byte[] body = req.getBody();
            String block = new String(body, 0, 128, StandardCharsets.ISO_8859_1);
            int n = Integer.parseInt(block.substring(4, block.indexOf("END")));
            Hashtable<String, String> fields = new Hashtable<String, String>();
            for (String line : new String(body, 129, n, StandardCharsets.ISO_8859_1).split("\n")) {
                int eq = line.indexOf('=');
                fields.put(line.substring(0, eq), URLDecoder.decode(line.substring(eq + 1), "UTF-8"));
            }
            int sno = Integer.parseInt(fields.get("SNo"));
            File target;
            synchronized (uploads) {
                if (sno == 1) {
                    awt = fields.containsKey("filename");
                    if (awt) awtUploads.add(id);
                    String name = field(fields, "FileName", "filename");
                    if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".."))
                        throw new IOException("invalid file name " + name);
                    Hashtable<String, String> where = new Hashtable<String, String>();
                    where.put("VMS", field(fields, "ShareName", "VMS"));
                    where.put("dir", field(fields, "Dir", "dir"));
                    target = new File(files.folder(where), name);
                    uploads.put(id, target);
                    new FileOutputStream(target).close();
                } else {
                    target = sno < 0 ? uploads.remove(id) : uploads.get(id);
                }
                awt = sno < 0 ? awtUploads.remove(id) : awtUploads.contains(id);
            }
            if (target == null) throw new IOException("no upload " + id);
            if (sno == -888) {
                target.delete();
            } else {
                OutputStream out = new FileOutputStream(target, true);
                out.write(body, 129 + n, body.length - 129 - n);
                out.close();
            }
        } catch (Exception e) {
            reply = "ERROR:" + e.getMessage();
        }
        if (awt) {
            // the AWT front end (003's FileUploader) reads its reply as one serialized String
            resp.setContentType("application/octet-stream");
            ObjectOutputStream o = new ObjectOutputStream(resp.getOutputStream());
            o.writeObject(reply);
            o.flush();
            return;
        }
        resp.setContentType("text/plain; charset=UTF-8");
        resp.write(reply + "\n");
    }

    /** A field under the Swing front end's name, else under the AWT front end's. */
    private static String field(Hashtable<String, String> fields, String swingName, String awtName) {
        return fields.containsKey(swingName) ? fields.get(swingName) : fields.get(awtName);
    }
}
