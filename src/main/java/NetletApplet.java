/*
 * Bootstrap applet that sends its own page to the config URL with a makeNetletFrame request,
 * adding JSSE=true when the SSLContext class can be loaded.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.net.URL;

//This bootstrap applet determines what loader to use
public class NetletApplet extends Applet
{
	boolean started = false;

	public void init()
	{
		AppletContext ctxt = getAppletContext();
		String configURL = getParameter("configURL");

		//gateway mode - change configURL
		if (configURL.startsWith("/"))
		{
			System.out.println("proxylet mode");
			String codebase = getCodeBase().toString();

			int hostend = codebase.indexOf("/", codebase.indexOf("/")+2);

			String hostbase = codebase.substring(0, hostend);

			String url = hostbase + configURL;
			String gwURL = getParameter("gwURL");
			configURL = gwURL + url;
		}
		System.out.println("configURL : " +configURL);

		try
		{
			Class.forName("javax.net.ssl.SSLContext");
			configURL += "?func=makeNetletFrame&JSSE=true";
			ctxt.showDocument(new URL(configURL), "_self");
		}
		catch (Exception e)
		{
			System.out.println("JSSE not supported, Loading Native Netlet");
			try
			{
				configURL += "?func=makeNetletFrame";
				ctxt.showDocument(new URL(configURL), "_self");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
	}

}
