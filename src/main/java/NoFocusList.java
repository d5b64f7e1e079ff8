/*
 * AWT list that reports itself as not focus traversable, so keyboard focus traversal passes over
 * it.
 */
import java.awt.List;

@SuppressWarnings({"deprecation", "serial"})
class NoFocusList extends List {
	private final AddressWindow owner;
	
	public boolean isFocusTraversable() { return false; }
	NoFocusList( AddressWindow owner, int i, boolean b ) { super(i, b); this.owner = owner;}
}
