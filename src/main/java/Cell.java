/*
 * Holds one cell's display text, a sort index and a bounds rectangle. The no-argument form starts
 * the text as a single space.
 */
import java.awt.Rectangle;
import java.io.Serializable;

public class Cell implements Serializable
{
	Rectangle bounds;
	String name;
	int sortIndex;

	public Cell()
	{
		name = " ";
		sortIndex = 0;
		bounds = new Rectangle();
	}

	public Cell(String text)
	{
		name = text;
		sortIndex = 0;
		bounds = new Rectangle();
	}

	public void setName(String text)
	{
		name = text;
	}

	public String getName()
	{
		return name;
	}
}
