package app.wrap;

/**
 * Holds one key and hands it out.
 */
public class KeyHolder
{
	/**
	 * A null key makes hashCode throw NullPointerException.
	 */
	final KeyBase key;

	public KeyHolder(KeyBase key)
	{
		this.key = key;
	}

	public KeyBase getKey()
	{
		return key;
	}

	// holders of equal keys hash alike, as wrappers around them compare equal
	@Override
	public int hashCode()
	{
		return key.hashCode();
	}
}
