package unnamed;

/** 
 * <P>A class that holds a ThreadCreator field and provides atomic
 * operations for its access and update.
 **/  

public class HandlerHolder {
    /**
     * The current handler, 
     * accessible via get and swap methods.
     **/
    
    protected ThreadCreator handler = new DefaultHandler();
    
    /**
     * Replace the handler.
     * @param newHandler the new handler
     * @return the previous handler
     **/

    public synchronized ThreadCreator swapHandler(final  ThreadCreator newHandler) {
        // Both methods lock this holder, so a swap and a get never interleave and the old handler
        // is returned exactly once.
        ThreadCreator t = handler;
        handler = newHandler;
        return t;
    }

    /**
     * Return the handler
     * @return the handler
     **/
    
    public synchronized  ThreadCreator getHandler() { 
        return handler; 
    }
}
