/*
 * Anything that can hand back the KeyBase it wraps through unwrap.
 */
package app.wrap;

public interface KeyWrapping
{
	KeyBase unwrap();
}
