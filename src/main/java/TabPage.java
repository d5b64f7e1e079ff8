/*
 * Holds one tab's label, width, image id and content panel, plus saved scrollbar settings that can
 * later be written back onto a Scrollbar. The set methods record vertical or horizontal values and
 * raise hasScrollbarInfo; the get methods copy them onto a scrollbar of matching orientation and
 * report whether they did.
 */
import java.awt.Panel;
import java.awt.Scrollbar;

class TabPage {
	String label;
	int tabWidth, imageId;
	Panel panel;
	boolean hasScrollbarInfo = false;
	int vMax, vMin, vValue, vVisible;
	int hMax, hMin, hValue, hVisible;

	public TabPage (Panel panel, String label, int tabWidth, int imageId) {
				this.label = label;
				this.tabWidth = tabWidth;
				this.panel = panel;
				this.imageId = imageId;
			}
	/**
	 * Arguments follow the Scrollbar.setValues order: value, visible amount, minimum, maximum.
	 */
	public void setVScrollbarInfo(int value, int visible, int min, int max) {
				this.hasScrollbarInfo = true;
				this.vMin = min;
				this.vMax = max;
				this.vValue = value;
				this.vVisible = visible;
			}
	public void setHScrollbarInfo(int value, int visible, int min, int max) {
				this.hasScrollbarInfo = true;
				this.hMin = min;
				this.hMax = max;
				this.hValue = value;
				this.hVisible = visible;
			}
	public boolean getVScrollbarInfo(Scrollbar s) {
 		        if ( hasScrollbarInfo && s.getOrientation() == s.VERTICAL) {
	       	            s.setValues(vValue, vVisible, vMin, vMax);
			    return true;
			}
			return false;
		}
	public boolean getHScrollbarInfo(Scrollbar s) {
 		        if ( hasScrollbarInfo && s.getOrientation() == s.HORIZONTAL) {
			    s.setValues(hValue, hVisible, hMin, hMax);
			    return true;
		        }
			return false;
		}	
}
