/*
 * Lists platform types with display text and turns strings back into constants. Both lookups
 * return null on null input or no match.
 */
package common.constants;

public enum PlatformType {

    FREE_TRIAL("free trial"),
    ANDROID("Android"),
    IOS("iOS");

    String text;

    PlatformType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static PlatformType fromString(String text) {
        if (text != null) {
            for (PlatformType b : PlatformType.values()) {
                // Compares display text ignoring case, so "ios" gives IOS and "FREE TRIAL" gives
                // FREE_TRIAL, but "free_trial" only matches through fromSource.
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return null;
    }

    public static PlatformType fromSource(String text) {
        if (text != null) {
            for (PlatformType b : PlatformType.values()) {
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        return null;
    }
}
