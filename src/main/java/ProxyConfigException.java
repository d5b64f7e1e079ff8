/**
 * The proxy answered 407: it wants a proxy login. Checked, carrying only a message, like
 * ProxyFormatException.
 */
public class ProxyConfigException extends Exception
{
     /**
      * connectThroughProxy throws this when the status line starts with 407.
      */
     public ProxyConfigException(String message)
     {
          super(message);
     }
}
