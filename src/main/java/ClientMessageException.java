/**
 * Warning dialog whose only constructor passes its message string to WarningDialog.
 */
public class ClientMessageException extends WarningDialog
{
    ClientMessageException(String s)
    {
        super(s);
    }
}
