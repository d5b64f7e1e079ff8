/**
 * Checked exception that carries only a message string.
 */
public class ProxyFormatException extends Exception
{
     public ProxyFormatException(String message)
     {
          super(message);
     }
}
