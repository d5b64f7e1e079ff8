/*
 * Value object that pairs a privilege result type with an optional Method and its arguments, tied
 * to the BrowserInfo that produced it. Only the constructors set the fields and there are no
 * setters; getArgs hands out the stored array itself.
 */
import java.lang.reflect.Method;

/**
 *  Value object that holds an access type
 *  and method information.
 **/
public class PrivilegeResult
{
    private Object[] args;
    private int type;
    private Method method;
    private final BrowserInfo owner;
    
    public Object[] getArgs()
    {
        return args;
    }
    
    public int getType()
    {
        return type;
    }
    
    public Method getMethod()
    {
        return method;
    }
    
    /**
     * Defaults type to BrowserInfo.RESULT_NO_PRIVILEGE, with no method or arguments.
     */
    public PrivilegeResult(BrowserInfo owner)
    {
        this.owner = owner;
        this.type = BrowserInfo.RESULT_NO_PRIVILEGE;
        method = null;
        args = null;
    }
    /**
     * The method and args are stored as given, with no null or type checks.
     */
    public PrivilegeResult(BrowserInfo owner,
                            int type,
                            Method method,
                            Object[] args)
    {
        this.owner = owner;
        this.type = type;
        this.method = method;
        this.args = args;
    }

    public PrivilegeResult(BrowserInfo owner, int type)
    {
        this.owner = owner;
        this.type = type;
        method = null;
        args = null;
    }
}
