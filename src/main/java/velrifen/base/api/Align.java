package velrifen.base.api;

/**
 * Where something sits along one axis: at the start, centred, or at the end.
 */
public enum Align
{
	START,
	CENTER,
	END;
	
	/**
	 * The offset to add to an anchor so that an element of this size sits on this side of it:
	 * START 0, CENTER -size/2, END -size.
	 */
	public float align(float size)
	{
		switch(this)
		{
			case CENTER: return -size / 2F;
			case END: return -size;
			default: return 0F;
		}
	}
	
	/**
	 * Where an element of elemSize goes beside a box from start spanning size: START before the
	 * box, CENTER centred on it, END after it.
	 */
	public float align(int start, int size, int elemSize)
	{
		switch(this)
		{
			// With start 10, size 100 and elemSize 20 the element begins at 10 + 50 - 10 = 50.
			case CENTER: return start + size / 2F - elemSize / 2F;
			case END: return start + size;
			// START here makes the element end at start, unlike align(float), where START makes it
			// begin at the anchor.
			default: return start - elemSize;
		}
	}
	
	/**
	 * The centre of a -0.5..0.5 swing moved to this side: START -0.5, CENTER 0, END 0.5.
	 */
	public double alignCenter()
	{
		switch(this)
		{
			case START: return -0.5D;
			case END: return 0.5D;
			default: return 0D;
		}
	}
}
