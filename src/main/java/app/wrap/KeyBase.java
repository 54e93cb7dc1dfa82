package app.wrap;

/**
 * A key that compares through isEqualTo and turns into a relaxed or strict form of itself.
 */
public abstract class KeyBase
{
	abstract boolean isEqualTo(KeyBase ob);

	abstract KeyBase toRelaxed();

	abstract KeyBase toStrict();

	// the key this one stands for; a plain key stands for itself
	public KeyBase resolve()
	{
		return this;
	}

	@Override
	public boolean equals(Object ob)
	{
		// Only this side's isEqualTo decides, so subclasses must keep it symmetric and override
		// hashCode to agree with it.
		return ob instanceof KeyBase && isEqualTo((KeyBase)ob);
	}
}
