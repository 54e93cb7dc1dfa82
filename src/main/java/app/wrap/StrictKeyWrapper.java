/*
 * Passes cPrimary, cPriority and the holder unchanged to KeyWrapper and adds no behaviour of its
 * own.
 */
package app.wrap;

public class StrictKeyWrapper extends KeyWrapper
{
	public StrictKeyWrapper(boolean cPrimary, int cPriority, KeyHolder w)
	{
		super(cPrimary, cPriority, w);
	}
}
