/**
 * Error for adding a machine. toString trims the stored message, drops a leading "ERROR:" and,
 * when the source is not blank, puts the source and the localized separator in front; getMessage
 * returns the same text.
 */
class MachineAddException extends DataEntryException
{
    public String getMessage()
    {
        return toString();
    }
    
    public String toString()
    {
        // Rewrites the stored message in place: " ERROR: timeout" becomes " timeout", so source
        // "host1" gives "host1" + separator + " timeout".
        message = message.trim();
        if(message.startsWith("ERROR:"))
            message = message.substring("ERROR:".length(), message.length());
        if(source != null && !source.trim().equals(""))
            return source + (String)AppResources.messages.get(
                "textseperator") + message;
        else
            return message;
    }

    String getLabel()
    {
        return source;
    }
    MachineAddException(String source)
    {
        super("", source);
    }

    MachineAddException(String message, String source)
    {
        super(message, source);
    }
}
