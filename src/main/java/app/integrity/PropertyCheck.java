package app.integrity;

/**
 * A system property that tells of an emulator: with values, when it holds one of them; without,
 * when it is set at all.
 */
public class PropertyCheck {
    public final String name;
    public final String[] values;

    public PropertyCheck(String name, String[] values) {
        this.name = name;
        // The array is kept as given, not copied, so later changes to it show here.
        this.values = values;
    }
}
