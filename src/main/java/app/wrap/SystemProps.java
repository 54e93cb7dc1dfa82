package app.wrap;

import java.util.Objects;

/**
 * A key named by a system property; two are equal when they name the same property.
 */
public class SystemProps extends KeyBase
{
	final String name;

	public SystemProps(String name)
	{
		this.name = name;
	}

	@Override
	boolean isEqualTo(KeyBase ob)
	{
		// The name must not be null, as equality dereferences it.
		return ob instanceof SystemProps && name.equals(((SystemProps)ob).name);
	}

	@Override
	KeyBase toRelaxed()
	{
		// A property key has a single form, so both forms are itself.
		return this;
	}

	@Override
	KeyBase toStrict()
	{
		return this;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(name);
	}
}
