import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

/**
 * The stand-in file servlet's mailFile (NetFileServlet): no mail server is at hand, so a mail is
 * delivered as a MIME message file into the mail drop folder (-Dnetfile.maildrop, default
 * netfile-maildrop in the temp folder), the named files attached. "filename" lists the files,
 * each ending in "*,"; a name that is a folder (or "/") stands for all its files, not the folders
 * in it. The reply names the recipients and the number of files.
 */
class NetFileMailDrop {

    static void mailFile(NetFileServlet files, Hashtable params, StringBuilder out) throws IOException {
        File folder = files.folder(params);
        List<File> attached = new ArrayList<File>();
        for (String name : String.valueOf(params.get("filename")).split(",")) {
            name = name.replace("*", "");
            File f = name.isEmpty() || name.endsWith("/") ? folder : new File(folder, new File(name).getName());
            File[] all = f.isDirectory() ? f.listFiles() : new File[] { f };
            for (File a : all) {
                if (a.isDirectory()) continue;
                if (!a.isFile()) throw new IOException("no such file " + a.getName());
                attached.add(a);
            }
        }
        List<String> to = new ArrayList<String>();
        for (String key : new String[] { "toname", "ccname", "bccname" }) {
            if (!get(params, key).isEmpty()) to.add(get(params, key));
        }
        StringBuilder mail = new StringBuilder();
        mail.append("From: ").append(get(params, "fromaddr")).append("\r\nReply-To: ").append(get(params, "replyto"))
            .append("\r\nTo: ").append(get(params, "toname")).append("\r\nCc: ").append(get(params, "ccname"))
            .append("\r\nBcc: ").append(get(params, "bccname")).append("\r\nSubject: ").append(get(params, "subject"))
            .append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"netfile\"\r\n\r\n")
            .append("--netfile\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
            .append(get(params, "msgtext")).append("\r\n");
        for (File a : attached) {
            mail.append("--netfile\r\nContent-Type: application/octet-stream; name=\"").append(a.getName())
                .append("\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"")
                .append(a.getName()).append("\"\r\n\r\n")
                .append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(a.toPath()))).append("\r\n");
        }
        mail.append("--netfile--\r\n");
        File drop = new File(System.getProperty("netfile.maildrop",
            new File(System.getProperty("java.io.tmpdir"), "netfile-maildrop").getPath()));
        drop.mkdirs();
        File message = File.createTempFile("mail", ".eml", drop);
        Files.write(message.toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
        out.append("Mail sent to ").append(String.join(", ", to)).append(" with ").append(attached.size()).append(" file(s)\n");
    }

    private static String get(Hashtable params, String key) {
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }
}
