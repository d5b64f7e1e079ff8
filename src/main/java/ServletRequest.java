/*
 * Sends a batch of protocol operations to a servlet in one HTTP round trip and hands the replies
 * to their requestors. startOp opens the connection on its first call and writes each operation's
 * id and arguments to an object stream, remembering a PendingRequest for each. run, on this
 * thread, closes the output to send the batch, then reads the replies in request order, then
 * passes further server messages to the controller. status holds the outcome, and terminate sets
 * it from outside. All startOp calls must come before the thread starts, because run returns at
 * once when nothing was written.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.sun.portal.netmail.protocol.Controller;
import com.sun.portal.netmail.protocol.Request;
import com.sun.portal.netmail.protocol.Requestor;
import com.sun.portal.netmail.protocol.Session;
import com.sun.portal.netmail.security.AppletSecurityCalls;
import com.sun.portal.netmail.security.SecurityCall;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class ServletRequest extends Thread implements Request
    { 
    Controller controller; 
    ObjectOutputStream output = null;
    ObjectInputStream input;
    Vector pending = new Vector(); 
    /**
     * Any value other than SUCCESS makes openConnection and startOp return without work, so one
     * failure stops the rest of a batch.
     */
    int status = SUCCESS;
    protected URL servlet;
    URLConnection connection;
    
    public static final int SUCCESS = 0;
    public static final int NOOP = 1;
    public static final int TERMINATED = 2;
    public static final int FAILED = 3;
    public static final int NOTALLOWED = 4;
    public static final int BADRESPONSE = 5;
    public static final int TIMEOUT = 6;

    /**
     * When true, opening the connection and running the response each first ask the platform for
     * network permission.
     */
    public static boolean local = false;

    Session keeper;

    public ServletRequest(Controller controller, URL servlet)
	{
	this.controller = controller;
	this.servlet = servlet;
	}

    public ServletRequest(Controller controller)
	{
	this.controller = controller;
	// With NOOP, startOp only passes operations to a keeper, and run returns at once because
	// output stays null.
	status = NOOP;
	}

    /** Offline: the no-op request hands each operation to the session, which keeps its changes. */
    public ServletRequest(Controller controller, Session keeper)
	{
	this(controller);
	this.keeper = keeper;
	}

    public void startOp(Requestor r, int opId, Serializable data)
	{ startOp(r, opId, new Serializable[] { data }); }

    protected InputStream getInputStream()
	throws IOException
	{ return connection.getInputStream(); }

    protected String getContentType()
	{ return connection.getContentType(); }

    protected int getContentLength()
	{ return connection.getContentLength(); }

    protected void openConnection()
	{
	// Connects only once: later calls see a non-null output and return, so every operation of a
	// batch shares one stream.
	if (status != SUCCESS || output != null)
	    return;

	if (local)
            {
            if (System.getProperty("java.vendor").toUpperCase().startsWith("MICROSOFT"))
                {
		try
		    {
		    PolicyEngine.assertPermission(PermissionID.NETIO);
        	    }
        	catch (Throwable e)
        	    { e.printStackTrace(); }
        	}        	
        	else
                {
        	try
            	    {
            	    SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.CONNECT);
            	    // VENDOR_NONE means no permission call is needed. Otherwise the call is
            	    // invoked reflectively, and a forbidden-target failure becomes a
            	    // SecurityException so the outer catch sets NOTALLOWED.
            	    if (AppletSecurityCalls.VENDOR_NONE != call.getVendor())
                	{
                	try
                    	    { call.getMethod().invoke(null, call.getArgs()); }
                	catch (Exception e)
                    	    {
                    	    if (AppletSecurityCalls.isForbiddenTargetException(e))
                        	throw new SecurityException(e.toString());
                    	    else
                        	throw e;
                    	    }
                	}
            	    }
        	catch (SecurityException e)
            	    {
            	    status = NOTALLOWED;
            	    return;
            	    }
        	catch (Exception e)
            	    { e.printStackTrace(); }
    		}
     	    }

	try
	    {	    
	    connection = servlet.openConnection();
	    connection.setDoOutput(true);
	    connection.setDoInput(true);
	    connection.setAllowUserInteraction(false);
	    connection.setUseCaches(false);
	    connection.setRequestProperty("Content-type", "application/x-netmail-data");
	    output = new ObjectOutputStream(connection.getOutputStream());
	    }
	catch (Exception e)
	    {
	    e.printStackTrace();
	    status = FAILED;
	    }
	}

    public synchronized void startOp(Requestor requestor, int requestId, Serializable[] arguments)
	{
	// The keeper sees every operation before any status check, so a no-op or failed request still
	// records it.
	if (keeper != null)
	    keeper.keep(requestor, requestId, arguments);

	if (status != SUCCESS)
	    return;

	openConnection();

	if (status != SUCCESS)
	    return;

	try
	    {
	    PendingRequest pr = new PendingRequest(this, requestor, requestId, arguments);
	    // The order of pending is the order in which run expects replies.
	    pending.addElement(pr);
	    output.writeInt(requestId);
	    output.writeObject(arguments);
	    }
	catch (IOException e)
	    {
	    e.printStackTrace();
	    status = FAILED;
	    }
	}

	
    public void run()
	{
	try
	    {
	    // The finally block still reports responseFinished on this early return.
	    if (status != SUCCESS || output == null)
		return;

	    if (local)
		try
		    {
		    SecurityCall call = AppletSecurityCalls.askPermission(AppletSecurityCalls.CONNECT);
		    
		    if (AppletSecurityCalls.VENDOR_NONE != call.getVendor())
			{
			try
			    {
			    call.getMethod().invoke(null, call.getArgs());
			    }
			catch (Exception e)
			    {
			    if (AppletSecurityCalls.isForbiddenTargetException(e))
				throw new SecurityException(e.toString());
			    else
				throw e;
			    }
			}
		    }
		catch (SecurityException e)
		    {
		    status = NOTALLOWED;
		    return;
		    }
		catch (Exception e)
		    { e.printStackTrace(); }

	    // Closing the output ends the request body. getInputStream then sends the request and
	    // waits for the response.
	    output.close();

	    InputStream serverInput = getInputStream();

	    // terminate may have run while the response was awaited.
	    if (status == TERMINATED)
		return;

	    String type = getContentType();

	    if (type != null && type.toLowerCase().startsWith("application/x-netmail-data"))
		{
		int length = getContentLength(); // could be -1
	    
		controller.responseStarted(this, length);

		InputStream actualInput =
		    new ResponseInputStream(this, serverInput);
	    
		input = new ObjectInputStream(actualInput);

		try 
                    {
		    // Replies must match requests in order. For example, if ops 7 then 9 were sent and the
		    // first reply carries 9, an IOException ends the read and status becomes FAILED.
		    for (int n = 0; n < pending.size(); n++)
			{
			if (status == TERMINATED)
			    break;
	    
			PendingRequest pr = (PendingRequest)pending.elementAt(n);
			int opId = input.readInt();
	    
			if (opId != pr.requestID)
			    throw new IOException(
				"opId mismatch: " + opId + " != " + pr.requestID);

			Serializable[] data = 
			    (Serializable[])input.readObject();

			pr.requestor.opCompleted(controller, opId, pr.valueObjects, data);
			}

		    // Any further id and data pairs are unsolicited. This loop ends on end of stream,
		    // which is a normal return, or on terminate.
		    while (status != TERMINATED)
			{
			int opId = input.readInt();

			Serializable[] data = 
			    (Serializable[])input.readObject();

			controller.asyncResponse(opId, data);
			}

		    return;
                    }
		catch (EOFException e)
                    { return; }
		}

            if (type != null && type.toLowerCase().startsWith("application/x-netmail-timeout"))
	        {
		status = TIMEOUT;
		return;
		}

	    if (type != null && type.toLowerCase().startsWith("application/x-netmail-error"))
	        {
		status = FAILED;

		int c;
		// The error body is echoed to standard output a character at a time.
		while ((c = serverInput.read()) != -1)
		    System.out.print((char)c);
		}
	    else
		status = BADRESPONSE;
	    }
	catch (ClassNotFoundException e)
	    {
	    System.out.println("Request: " + e);
	    status = FAILED;
	    }
	catch (IOException e)
	    {
	    // Closing the streams in terminate makes reads fail, and that failure is not reported as
	    // FAILED.
	    if (status != TERMINATED)
		{
		System.out.println("Request: " + e);
		status = FAILED;
		}
	    }
	finally
            {
            // Every path out of run reaches the controller with the final status.
            controller.responseFinished(this, status);

            output = null;
            }
	}

    public void terminate()
	{
	// status is set before the streams close, so run treats the resulting IOException as
	// termination.
	status = TERMINATED;

	try
	    {
	    if (output != null)
		output.close();

	    if (input != null)
		input.close();
	    }
	catch (IOException e)
	    {
	    }
	}
}
