package unnamed;

import java.io.InputStream;

/**
 * The Class <code>ProxyConfig</code> represents an object which stores proxylet 
 * configuration data in run-time.
 * <p>
 * <code>ProxyConfig</code> class is implemented as a singleton
 * </p>
 * @see Policy
 *
 */
public class ProxyConfig {

	/**
	 * The caller's array is stored and returned as the same reference, so changes made through it
	 * are seen by every user.
	 */
	private char[] passphrase;
	private String label = null;
	
	private static ProxyConfig instance = null;
	
   private InputStream stream;
	
	/**
	 * Instantiates a new proxy config.
	 */
	protected ProxyConfig() {
		// Passphrase, stream and label start null until set, and policy starts at Policy.DEFAULT.
		this.passphrase = null;
		this.stream = null;
      this.policy = Policy.DEFAULT;
	}

	private Policy policy;
	
	/**
	 * Sets the input stream.
	 * 
	 * @param instream
	 *            the new input stream
	 */
	public synchronized void setStream(InputStream instream) {
		this.stream = instream;
	}
	
	/**
	 * Gets the policy.
	 * 
	 * @return the policy of the proxylet
	 */
	public Policy getPolicy() {
		return this.policy;
	}
	
	
	/**
	 * Sets a test passphrase on the single instance.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		ProxyConfig.getInstance().setPassphrase("abc".toCharArray());
	}

	
	/**
	 * Gets the single instance of ProxyConfig.
	 * 
	 * @return single instance of ProxyConfig
	 */
	public synchronized static ProxyConfig getInstance() {
		// Synchronized on the class, so concurrent first calls still create only one instance.
		if (instance == null)
			instance = new ProxyConfig();
		return instance;
		
	}
	
	
	/**
	 * Gets the label.
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return (this.label);
	}

	
	/**
	 * Sets the label.
	 * 
	 * @param label
	 *            the new label
	 */
	public synchronized void setLabel(String label) {
		this.label = label;
	}

	
	/**
	 * Gets the input stream
	 * @return the stream
	 */
	public InputStream getStream() {
		return (this.stream);
	}

	
	/**
	 * Gets the passphrase.
	 * 
	 * @return the passphrase
	 */
	public  char[] getPassphrase() {
		return (this.passphrase);
	}


	/**
	 * Sets the passphrase.
	 * 
	 * @param phrase
	 *            the new passphrase
	 */
	public  synchronized void setPassphrase(char[] phrase) {
		this.passphrase = phrase;
	}

	/**
	 * Sets the policy.
	 * 
	 * @param policyIn
	 *            the new policy
	 */
	public  synchronized void setPolicy(Policy policyIn) {
		this.policy = policyIn;
	}
	
}
