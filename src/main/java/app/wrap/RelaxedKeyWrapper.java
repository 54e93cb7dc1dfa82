/*
 * Passes cPrimary, cPriority and the holder unchanged to KeyWrapper and adds no behaviour of its
 * own.
 */
package app.wrap;

public class RelaxedKeyWrapper extends KeyWrapper
{
	public RelaxedKeyWrapper(boolean cPrimary, int cPriority, KeyHolder w)
	{
		super(cPrimary, cPriority, w);
	}
}
