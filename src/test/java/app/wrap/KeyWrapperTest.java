/*
 * Unit tests of KeyWrapper: equality across the strict and relaxed subclasses, the primary flag
 * and the priority carried through conversions, and unwrapDelegate. SystemProps keys are held in
 * KeyHolder objects.
 */
package app.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyWrapperTest {
    private final SystemProps key = new SystemProps("ro.debuggable");

    @Test
    public void wrappersCompareByKeyPriorityAndFlags() {
        KeyWrapper wrapper = new StrictKeyWrapper(false, 2, new KeyHolder(key));
        // A relaxed wrapper around a distinct but equal SystemProps still equals the strict one,
        // so equality ignores the subclass and compares the held keys by value.
        KeyWrapper same = new RelaxedKeyWrapper(false, 2, new KeyHolder(new SystemProps("ro.debuggable")));

        assertEquals(wrapper, same);
        assertEquals(wrapper.hashCode(), same.hashCode());
        assertNotEquals(wrapper, new StrictKeyWrapper(false, 3, new KeyHolder(key)));
        assertNotEquals(wrapper, new StrictKeyWrapper(true, 2, new KeyHolder(key)));
        assertNotEquals(wrapper, new StrictKeyWrapper(false, 2, new KeyHolder(new SystemProps("ro.secure"))));
        KeyWrapper verified = new StrictKeyWrapper(false, 2, new KeyHolder(key));
        // The verified field takes part in equality, so setting it breaks equality with the
        // otherwise equal wrapper.
        verified.verified = true;
        assertNotEquals(wrapper, verified);
        KeyWrapper held = new StrictKeyWrapper(true, 2, new KeyHolder(key));
        KeyWrapper empty = new StrictKeyWrapper(true, 2, null);
        // Both directions are checked, so a null holder is handled on either side of equals.
        assertNotEquals(held, empty);
        assertNotEquals(empty, held);
        // Two wrappers with null holders and the same priority and flag are equal.
        assertEquals(empty, new RelaxedKeyWrapper(true, 2, null));
    }

    @Test
    public void aPrimaryHolderMakesThePrimaryWrapperAndConversionsKeepIt() {
        KeyHolder holder = new PrimaryKey(key);
        KeyWrapper wrapper = new StrictKeyWrapper(false, 4, holder);

        // getPrimary is true because the holder is a PrimaryKey.
        assertTrue(wrapper.getPrimary());
        KeyWrapper relaxed = (KeyWrapper) wrapper.toRelaxed();
        KeyWrapper strict = (KeyWrapper) relaxed.toStrict();
        assertTrue(relaxed instanceof RelaxedKeyWrapper && strict instanceof StrictKeyWrapper);
        assertEquals(wrapper, strict);
        // The conversions pass along the same holder object, not a copy of it.
        assertSame(holder, strict.wrapped);
        assertEquals(4, relaxed.getPriority());
    }

    @Test
    public void unwrapDelegateGivesTheHeldKeyOrNull() {
        assertSame(key, new StrictKeyWrapper(true, 1, new KeyHolder(key)).unwrapDelegate());
        // A null holder gives null instead of an exception.
        assertNull(new StrictKeyWrapper(true, 1, null).unwrapDelegate());
    }
}
