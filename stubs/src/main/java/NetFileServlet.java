import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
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
 * below the folder; ".." is refused and repeated separators are collapsed. The file jobs:
 * check_for_existance_of_file (YES/NO), deleteFile, rename, createDir, compress (a real zip or gzip
 * archive), searchFile (full paths from the share path; EXCEED:text past maxsearchdir folders),
 * download_folder (the listing), mailFile (NetFileMailDrop) and mapNetwareUser.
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
                case "expandDir":
                case "download_folder": listFolder(folder(params), out); break;
                case "check_for_existance_of_file": out.append(file(params, "filename").exists() ? "YES\n" : "NO\n"); break;
                case "deleteFile": delete(params, out); break;
                case "rename": rename(params, out); break;
                case "createDir": createDir(params, out); break;
                case "compress": compress(params, out); break;
                case "searchFile": search(params, out); break;
                case "mailFile": NetFileMailDrop.mailFile(this, params, out); break;
                case "mapNetwareUser": mapNetwareUser(params, out); break;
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

    /** A file of the request's folder by a plain name (no separators, no ".."). */
    File file(Hashtable params, String key) throws IOException {
        String name = String.valueOf(params.get(key)).trim();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || name.equals("."))
            throw new IOException("invalid file name " + name);
        return new File(folder(params), name);
    }

    /** filename "a*,b*": each name ends with '*', names are separated by ','. */
    private void delete(Hashtable params, StringBuilder out) throws IOException {
        for (String name : String.valueOf(params.get("filename")).split("\\*,")) {
            Hashtable one = new Hashtable(params);
            one.put("filename", name.endsWith("*") ? name.substring(0, name.length() - 1) : name);
            File f = file(one, "filename");
            if (!f.exists()) throw new IOException("no such file " + f.getName());
            deleteTree(f);
            out.append(f.getName()).append(" deleted\n");
        }
    }

    private static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        if (!f.delete()) throw new IOException("unable to delete " + f.getName());
    }

    private void rename(Hashtable params, StringBuilder out) throws IOException {
        File from = file(params, "filename");
        File to = file(params, "new_name");
        if (!from.exists()) throw new IOException("no such file " + from.getName());
        if (to.exists()) throw new IOException(to.getName() + " already exists");
        if (!from.renameTo(to)) throw new IOException("unable to rename " + from.getName());
        out.append("OK\n");
    }

    private void createDir(Hashtable params, StringBuilder out) throws IOException {
        File dir = file(params, "newdir");
        if (dir.exists() || !dir.mkdir()) throw new IOException("unable to create " + dir.getName());
        out.append(dir.getName()).append(" created\n");
    }

    /** filename "a.txt\n" with compressMethod zip gives a.txt.zip, any other method a.txt.gz. */
    private void compress(Hashtable params, StringBuilder out) throws IOException {
        File f = file(params, "filename");
        if (!f.isFile()) throw new IOException("no such file " + f.getName());
        boolean zip = "zip".equalsIgnoreCase(String.valueOf(params.get("compressMethod")));
        File target = new File(f.getParentFile(), f.getName() + (zip ? ".zip" : ".gz"));
        FileOutputStream fileOut = new FileOutputStream(target);
        DeflaterOutputStream o;
        if (zip) {
            ZipOutputStream z = new ZipOutputStream(fileOut);
            z.putNextEntry(new ZipEntry(f.getName()));
            o = z;
        } else {
            o = new GZIPOutputStream(fileOut);
        }
        Files.copy(f.toPath(), o);
        o.close();
        out.append(target.getName()).append('\n');
    }

    /**
     * The names matching pattern (* and ?) below the folder, each as a full path beginning with
     * the share path; "EXCEED:text" ends the list once more than maxsearchdir folders were searched.
     */
    private void search(Hashtable params, StringBuilder out) throws IOException {
        String type = String.valueOf(params.get("type"));
        String sep = type.equals("WIN") || type.equals("NT") ? "\\" : "/";
        String vms = String.valueOf(params.get("VMS")).replace("/", sep).replace("\\", sep);
        String base = (vms.startsWith(sep) ? "" : sep) + vms + String.valueOf(params.get("dir")).replace("/", sep).replace("\\", sep);
        String regex = String.valueOf(params.get("pattern")).replaceAll("[^*?]+", "\\\\Q$0\\\\E")
            .replace("*", ".*").replace("?", ".");
        int max;
        try {
            max = Integer.parseInt(String.valueOf(params.get("maxsearchdir")));
        } catch (NumberFormatException e) {
            max = 100;
        }
        java.util.LinkedList<File> dirs = new java.util.LinkedList<File>();
        java.util.LinkedList<String> paths = new java.util.LinkedList<String>();
        dirs.add(folder(params));
        paths.add(base.endsWith(sep) ? base.substring(0, base.length() - 1) : base);
        for (int searched = 0; !dirs.isEmpty(); searched++) {
            if (searched >= max) {
                out.append("EXCEED:The search stopped after ").append(max).append(" folders.\n");
                return;
            }
            File dir = dirs.removeFirst();
            String path = paths.removeFirst();
            for (File f : sorted(dir)) {
                if (f.getName().matches(regex)) out.append(path).append(sep).append(f.getName()).append('\n');
                if (f.isDirectory()) {
                    dirs.add(f);
                    paths.add(path + sep + f.getName());
                }
            }
        }
    }

    /** NetWare users mapped a machine (the request's keys are "&machine=" and so on). */
    private final Hashtable netwareUsers = new Hashtable();

    private void mapNetwareUser(Hashtable params, StringBuilder out) throws IOException {
        String user = String.valueOf(params.get("&nwuser="));
        if (user.trim().isEmpty() || params.get("&machine=") == null) throw new IOException("no NetWare user given");
        netwareUsers.put(params.get("&machine="), user);
        out.append("OK\n");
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
