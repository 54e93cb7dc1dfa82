/*
 * Wraps a KeyHolder with a priority and a primary flag. Equality, the hash code and the relaxed
 * and strict conversions are all built from these fields, and unwrap goes through resolve.
 */
package app.wrap;

public abstract class KeyWrapper extends KeyBase implements KeyWrapping
{

	boolean verified = false;
	int priority;
	KeyHolder wrapped = null;
	boolean primary = true;


	public KeyWrapper(boolean cPrimary, int cPriority, KeyHolder w)
	{
		// A PrimaryKey holder forces primary to true, whatever cPrimary says.
		if (w instanceof PrimaryKey)
		{
			primary = true;
		}
		else
		{
			primary = cPrimary;
		}
		priority = cPriority;
		if (!primary)
		{
			boolean isSystemProps = w.getKey() instanceof SystemProps;
		}
		wrapped = w;
	}


	@Override
	public KeyBase unwrap()
	{
		return resolve();
	}


	@Override
	public int hashCode()
	{
		// Example: priority 3 with a null holder hashes to 3; otherwise it is 3 XOR the holder's
		// hash.
		int x = priority;
		if (wrapped != null)
		{
			x ^= wrapped.hashCode();
		}
		return x;
	}


	@Override
	boolean isEqualTo(KeyBase ob)
	{
		if (! (ob instanceof KeyWrapper))
		{
			return false;
		}
		KeyWrapper comp = (KeyWrapper)ob;
		if (priority != comp.priority ||
			verified != comp.verified ||
			primary != comp.primary)
		{
			return false;
		}
		// Two null holders are equal, a null holder equals no other; otherwise the wrapped keys, not
		// the holders, are compared.
		if (wrapped == null)
		{
			if (comp.wrapped != null)
			{
				return false;
			}
		}
		else if (comp.wrapped == null || ! wrapped.getKey().equals(comp.wrapped.getKey()))
		{
			return false;
		}
		return true;
	}


	@Override
	KeyBase toRelaxed()
	{
		// Only primary, priority and the holder are copied, so verified starts false in the new
		// wrapper.
		return new RelaxedKeyWrapper(primary, priority, wrapped);
	}


	@Override
	KeyBase toStrict()
	{
		return new StrictKeyWrapper(primary, priority, wrapped);
	}


	public KeyBase unwrapDelegate()
	{
		if (wrapped != null)
		{
			// Returns null when no holder is set.
			return wrapped.getKey();
		}
		return null;
	}


	@Override
	public String toString()
	{
		return "[" + priority + "]" + wrapped;
	}


	public int getPriority()
	{
		return priority;
	}


	public boolean getPrimary()
	{
		return primary;
	}
}
