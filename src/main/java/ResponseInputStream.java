import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The servlet's reply, telling the controller how many bytes have been read (for the progress dialog). */
class ResponseInputStream extends FilterInputStream
{
    private ServletRequest request;

    ResponseInputStream(ServletRequest request, InputStream in)
    {
        super(in);
        this.request = request;
    }

    public int read() throws IOException
    {
        int c = super.read();
        if (c != -1)
            request.controller.responseBytesRead(request, 1);
        return c;
    }

    /**
     * FilterInputStream.read(byte[]) calls this method, so bulk reads are counted once here. End
     * of stream and zero-length reads report nothing.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = super.read(b, off, len);
        if (n > 0)
            request.controller.responseBytesRead(request, n);
        return n;
    }
}
