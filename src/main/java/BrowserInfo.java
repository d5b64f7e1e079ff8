/*
 * Probes the running JVM's vendor and version once, at construction, and keeps the results as
 * flags, a browser name and a Java level of 1 or 2. requestPrivilege reads those fields to choose
 * what PrivilegeResult to hand back: a no-privilege result on level 2, a reflectively found
 * enablePrivilege method with a target name on a Netscape VM, and a default result otherwise.
 * Other callers only read the stored fields through the getters.
 */
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

public class BrowserInfo
{

    public boolean isRestricted()
    {
        return restricted;
    }

    public boolean isMicrosoftDetected()
    {
        return microsoftDetected;
    }

    /**
     * Reports the same field as isMicrosoftDetected; no separate state backs it.
     */
    public boolean connectsBeforeWarning()
    {
        return microsoftDetected;
    }

    public String getBrowserName()
    {
        return browserName;
    }

    public boolean isNetscapeDetected()
    {
        return netscapeDetected;
    }

    public BrowserInfo()
    {
        netscapeDetected = false;
        microsoftDetected = false;
        restricted = false;
        javaLevel = 1;
        // A version not starting with "1." (for example "11.0.2") counts as level 2; otherwise the
        // character after "1." decides, so "1.4.2" gives 2 and "1.1.8" stays at 1.
        if (!System.getProperty("java.version").startsWith("1."))
            javaLevel = 2;
        else if (System.getProperty("java.version").charAt(2) > '2')
            javaLevel = 2;
        // The vendor is upper-cased so that the prefix tests below ignore case.
        String s = System.getProperty("java.vendor").toUpperCase();
        if (s.startsWith("NETSCAPE"))
        {
            browserName = new String("Netscape");
            netscapeDetected = true;
        } else
        if (s.startsWith("MICROSOFT"))
        {
            browserName = new String("IE");
            microsoftDetected = true;
            netscapeDetected = false;
        } else
        {
            netscapeDetected = false;
            // An unrecognised vendor on level 1 leaves browserName unset, so getBrowserName
            // returns null in that case.
            if (javaLevel == 2)
                browserName = "Java 2 Enabled browser";
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which requestPrivilege must catch in its
     * own clause because it is an Error and not an Exception.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public int getJavaLevel()
    {
        return javaLevel;
    }

    public PrivilegeResult requestPrivilege(int i)
        throws Exception
    {
        if (javaLevel == 2)
            return new PrivilegeResult(this, RESULT_NO_PRIVILEGE);
        try
        {
            Method method = null;
            if (isNetscapeDetected())
            {
                // The String class object is looked up once and then reused from the static
                // stringClass field.
                Class stringType = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
                Class managerClass = Class.forName("netscape.security.PrivilegeManager");
                // The method is only located here, not invoked; it travels inside the
                // PrivilegeResult together with its single String argument.
                method = managerClass.getMethod("enablePrivilege", new Class[] {
                    stringType
                });
                String s;
                switch (i)
                {
                case PRIV_CONNECT:
                    s = "UniversalConnect";
                    break;

                case PRIV_LISTEN:
                    s = "UniversalListen";
                    break;

                case PRIV_PREF_WRITE:
                    s = "UniversalPreferencesWrite";
                    break;

                case PRIV_ACCEPT:
                    s = "UniversalAccept";
                    break;

                case PRIV_FILE_ACCESS:
                    s = "UniversalFileAccess";
                    break;

                case PRIV_PREF_READ:
                    s = "UniversalPreferencesRead";
                    break;
                // Codes with no name of their own, such as 2, fall back to UniversalConnect.
                default:
                    s = "UniversalConnect";
                    break;
                }
                return new PrivilegeResult(this, RESULT_PRIVILEGED, method, new String[] {
                    s
                });
            } else
            {
                return new PrivilegeResult(this);
            }
        }
        catch (Exception exception)
        {
            // A missing PrivilegeManager class or a FileNotFoundException yields the default
            // result; any other exception propagates to the caller.
            if ((exception instanceof ClassNotFoundException) || (exception instanceof FileNotFoundException))
                return new PrivilegeResult(this);
            else
                throw exception;
        }
        catch (NoClassDefFoundError e)
        {
            return new PrivilegeResult(this);
        }
    }

    /**
     * Privilege codes accepted by requestPrivilege; no constant uses the value 2.
     */
    public static final int PRIV_CONNECT = 0;
    public static final int PRIV_LISTEN = 1;
    public static final int PRIV_ACCEPT = 3;
    public static final int PRIV_PREF_READ = 4;
    public static final int PRIV_PREF_WRITE = 5;
    public static final int PRIV_FILE_ACCESS = 6;
    /**
     * Status codes passed into PrivilegeResult.
     */
    public static final int RESULT_PRIVILEGED = 50;
    public static final int RESULT_FAILED = 51;
    public static final int RESULT_NO_PRIVILEGE = 52;
    private boolean netscapeDetected;
    private String browserName;
    private boolean microsoftDetected;
    private int javaLevel;
    private boolean restricted;
    static Class stringClass;
}
