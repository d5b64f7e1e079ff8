import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Session;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ServletRequest reading the mail servlet's replies: a refused user and the failing replies. */
public class MailWireTest
{
    private GatewayServer server;
    private String replyType;
    private int replyOp;
    private ServletRequest request;
    private int finished = -1;

    /**
     * getRequest answers with the request field, and responseFinished stores its second argument.
     * Every other call is ignored and returns null.
     */
    private final Controller controller = (Controller) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] { Controller.class }, (proxy, method, args) -> {
            if (method.getName().equals("getRequest"))
                return request;
            // finished starts at -1, so a request that never calls responseFinished fails the
            // status assertions.
            if (method.getName().equals("responseFinished"))
                finished = (Integer) args[1];
            return null;
        });

    @Before
    public void startGateway() throws Exception
    {
        server = new GatewayServer(0, new File("stubs/www"));
        server.addHandler("/netmail/servlet", new MailServlet(new File("stubs/mail/seed.mbox")));
        // Writes replyOp as an int, then an empty Serializable array, under replyType. Each case
        // thereby chooses both the operation number and the content type it answers with.
        server.addHandler("/reply", (req, resp) -> {
            resp.setContentType(replyType);
            ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
            out.writeInt(replyOp);
            out.writeObject(new Serializable[0]);
            out.close();
        });
        server.start();
    }

    @After
    public void stopGateway()
    {
        server.stop();
    }

    private Session login(String path) throws Exception
    {
        // The controller proxy returns this field from getRequest.
        request = new ServletRequest(controller, new URL(server.getBaseUrl() + path));
        Session session = new Session();
        session.init(controller);
        // run is called directly rather than on a thread, so finished and the session are settled
        // when login returns.
        request.run();
        return session;
    }

    @Test
    public void aUserTheMailServerDoesNotKnowIsRefused() throws Exception
    {
        Session session = login("/netmail/servlet?nsid=nobody");
        // The refusal still ends the request with SUCCESS and shows up only as problemCode 1 on
        // the session.
        assertEquals(ServletRequest.SUCCESS, finished);
        assertEquals(1, session.problemCode);
        assertFalse(session.isConnected());
    }

    @Test
    public void anUnreachableGatewayFailsTheRequest() throws Exception
    {
        // The server is stopped before login, so the connection itself fails.
        server.stop();
        Session session = login("/netmail/servlet?nsid=alice");
        assertEquals(ServletRequest.FAILED, finished);
        assertFalse(session.isConnected());
    }

    @Test
    public void failingRepliesEndTheRequest() throws Exception
    {
        // Each row gives a content type, the operation number written back and the expected end
        // status. For example, op 99 answering a login ends FAILED.
        String[][] cases = {
            { "application/x-netmail-data", "99", "" + ServletRequest.FAILED },  // another op answered
            { "application/x-netmail-error", "" + Request.LOGIN, "" + ServletRequest.FAILED },
            { "application/x-netmail-timeout", "" + Request.LOGIN, "" + ServletRequest.TIMEOUT },
            { "text/html", "" + Request.LOGIN, "" + ServletRequest.BADRESPONSE },
        };
        for (String[] c : cases)
        {
            replyType = c[0];
            replyOp = Integer.parseInt(c[1]);
            Session session = login("/reply");
            // Passing c[0] as the message names the failing case.
            assertEquals(c[0], Integer.parseInt(c[2]), finished);
            assertFalse(session.isConnected());
        }
    }
}
