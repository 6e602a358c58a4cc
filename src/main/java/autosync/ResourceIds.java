/*
 * Holds two int constants that are used as string resource ids.
 */
package autosync;

// String resource ids
public final class ResourceIds {
    public static final int messageTextId = 2131886536;
    public static final int alternateTextId = 2131886537;
}
