/**
 * Checked exception whose message is the stored text, trimmed and with a leading "ERROR:" removed.
 * When the source is not blank, the source and the textseperator resource come before it.
 * getMessage returns the same text.
 */
class DataEntryException extends Exception {
    String message;
    String source;

    public String toString() {
        message = message.trim();
        if (message.startsWith("ERROR:"))
            message = message.substring("ERROR:".length(), message.length());
        if (source != null && !source.trim().equals(""))
            return source + (String) AppResources.messages.get("textseperator") + message;
        else
            return message;
    }

    DataEntryException(String t_source, String t_message) {
        source = t_source;
        message = t_message;
    }

    public String getMessage() {
        return toString();
    }
}
