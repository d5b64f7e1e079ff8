/*
 * Loads a property bundle fetched from the server into static state that every caller shares, then
 * serves plain lookups and MessageFormat formatting from it. Lookups depend on the constructor
 * having run: until it does, or if the fetch fails, getString returns an empty string for every
 * tag.
 */
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/** MessageBundle.java - reads the localized messages
 * from the server
 **/
public class MessageBundle
{
	private static Locale locale;
	private static PropertyResourceBundle bundle = null;
	
	public static String getString(String tag)
	{
		try
		{
			return (bundle == null) ? "" : bundle.getString(tag);
		}
		catch (MissingResourceException mre)
		{
			// The exception is rethrown with the tag appended, so the missing key appears in the
			// message.
			throw new MissingResourceException(mre.getMessage() + ": " + tag, "Netlet", tag);
		}
    }
	public static String formatWithArg(String tag, Object object)
    {
		return format(tag, new Object[] { object });
    }
	
	public MessageBundle(SServer server) 
	{
		try
	    {
			InputStream in = server.fetchConfig("loadResources", true);
			bundle = new PropertyResourceBundle(in);
	        try
	        {
	      	    in.close();  
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
	        // The locale is built from the bundle's "lang", "country" and "variant" entries, and
	        // format uses it.
	        locale = new Locale(getString("lang"),
	        					getString("country"),
	        					getString("variant"));
	    } 
		catch (Exception e)
	    {
			bundle = null;
	        System.out.println("Netlet cannot read resources URL: " + e);
	    }
	  }
	
	public static String encodeHeader (String s)
	{
		boolean is_encoded = false;
		
		for (int x=0; x<s.length(); x++)
		{
			// Any char above 127 forces encoding: "é" (233) does, while "abc" is returned
			// unchanged.
			if (s.charAt(x) > 127)
			{
				is_encoded = true;
				break;
			}
		}
		
		if (!is_encoded)
		{
			return s; // ascii header
		}
		else
		{
			// non-ascii: UTF-8 base64 encoded word
			return "=?UTF-8?B?"+Base64.encodeString(s)+"?=";

		}
		
	}
 
    public static String format(String key, Object args[])
    {
  	  MessageFormat formatter = new MessageFormat(getString(key));
  	  formatter.setLocale(locale);
  	  return formatter.format(args, new StringBuffer(), null).toString();
    }
    
}
