package app.wrap;

/**
 * A holder whose wrappers are always primary.
 */
public class PrimaryKey extends KeyHolder
{
	public PrimaryKey(KeyBase key)
	{
		// Behaves exactly as KeyHolder; only its type differs.
		super(key);
	}
}
