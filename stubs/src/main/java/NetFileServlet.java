import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * Stand-in for the file manager's file servlet (a GatewayServer handler): it does the work on a
 * local folder, which stands for the file system of every machine. A request is a POST with an
 * nfid header and a serialized Hashtable (func and its parameters); the reply is text after the
 * 4-byte serialization header, an error a line "ERROR: text". Share paths and folders are taken
 * below the folder; ".." is refused and repeated separators are collapsed.
 */
public class NetFileServlet implements GatewayServer.Handler {
    private final File root;

    public NetFileServlet(File root) {
        this.root = root;
    }

    public void handle(GatewayRequest req, GatewayResponse resp) throws IOException {
        StringBuilder out = new StringBuilder();
        try {
            String nfid = req.getHeader("nfid");
            if (nfid == null || nfid.trim().isEmpty()) throw new IOException("Session expired");
            Hashtable params = (Hashtable) new ObjectInputStream(new ByteArrayInputStream(req.getBody())).readObject();
            String func = String.valueOf(params.get("func"));
            switch (func) {
                case "getMachineType": getMachineType(params, out); break;
                case "expandMachine": expandMachine(out); break;
                case "expandVMS":
                case "expandDir": listFolder(folder(params), out); break;
                default: throw new IOException("unknown function " + func);
            }
        } catch (Exception e) {
            out.setLength(0);
            out.append("ERROR: ").append(e.getMessage()).append('\n');
        }
        resp.setContentType("text/plain; charset=UTF-8");
        OutputStream o = resp.getOutputStream();
        new ObjectOutputStream(o).flush();
        o.write(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** "?TYPE": the type asked for (an NT machine adds its domain), else NFS. */
    private void getMachineType(Hashtable params, StringBuilder out) {
        String type = String.valueOf(params.get("type"));
        if (type.equals("WIN") || type.equals("FTP") || type.equals("NETWARE")) {
            out.append('?').append(type).append('\n');
        } else if (type.equals("NT")) {
            String domain = String.valueOf(params.get("domain"));
            out.append("?NT\n").append(domain.isEmpty() ? "WORKGROUP" : domain).append('\n');
        } else {
            out.append("?NFS\n");
        }
    }

    /** The shares of a Windows machine: the folders at the top. */
    private void expandMachine(StringBuilder out) {
        for (File f : sorted(root)) {
            if (f.isDirectory()) out.append(f.getName()).append('\n');
        }
    }

    /** The folder of a request: the share path (VMS), then the folder in it (dir). */
    File folder(Hashtable params) throws IOException {
        String path = (params.get("VMS") + "/" + params.get("dir")).replace('\\', '/');
        StringBuilder clean = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) throw new IOException("invalid path " + path);
            clean.append('/').append(part);
        }
        File folder = new File(root, clean.toString());
        if (!folder.isDirectory()) throw new IOException("no such folder " + clean);
        return folder;
    }

    /** Four lines a file: type (d or -), name, size, date; folders first. */
    private void listFolder(File folder, StringBuilder out) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int pass = 0; pass < 2; pass++) {
            for (File f : sorted(folder)) {
                if (f.isDirectory() != (pass == 0)) continue;
                out.append(f.isDirectory() ? "d" : "-").append('\n').append(f.getName()).append('\n')
                   .append(Math.min(f.length(), Integer.MAX_VALUE)).append('\n')
                   .append(date.format(new Date(f.lastModified()))).append('\n');
            }
        }
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files);
        return files;
    }
}
