/**
 * DataEntryException whose message text is the source, a separator from the messages table, then
 * the message trimmed in place with any leading ERROR: removed.
 */
class ExpandException extends DataEntryException {
    public String toString() {
        message = message.trim();
        if (message.startsWith("ERROR:"))
            message = message.substring("ERROR:".length(), message.length());
        return source + (String)AppResources.messages.get("textseperator") + message;
    }

    ExpandException(String s, String s1) {
        super(s, s1);
    }

    public String getMessage()
    {
        return toString();
    }
}
