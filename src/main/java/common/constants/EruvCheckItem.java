/*
 * Holds one status check as a mutable bean that pairs an EruvStatus with an updated value, and
 * nests two enums that map between constants and display text. Both enums look up constants the
 * same way: fromString compares against the display text and fromSource against the constant name,
 * each ignoring case and returning null on null input or no match.
 */
package common.constants;

import java.io.Serializable;

public class EruvCheckItem implements Serializable {

    private EruvStatus eruvStatus;
    /**
     * Stored boxed, so it may be null; the class puts no unit or range on it.
     */
    private Long updated;

    public EruvCheckItem() {
    }

    public EruvCheckItem(EruvStatus eruvStatus, Long updated) {
        setEruvStatus(eruvStatus);
        setUpdated(updated);
    }

    public EruvStatus getEruvStatus() {
        return eruvStatus;
    }

    public void setEruvStatus(EruvStatus eruvStatus) {
        this.eruvStatus = eruvStatus;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    /**
     * Inside this class the name EruvSources means this nested enum, not the top-level EruvSources
     * in the same package.
     */
    public  enum EruvSources {
        BOREHAMWOOD("Elstree & Borehamwood"),
        KEW_GARDEN_HILLS("Kew Gardens Hills"),
        SKOKIE_CHICAGO("Skokie"),
        MILL_HILL("Mill hill");



        String text;

        EruvSources(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public static EruvSources fromString(String text) {
            if (text != null) {
                for (EruvSources b : EruvSources.values()) {
                    // For example "mill HILL" matches MILL_HILL through its text "Mill hill",
                    // while "MILL_HILL" itself matches nothing here.
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }

        public static EruvSources fromSource(String text) {
            if (text != null) {
                for (EruvSources b : EruvSources.values()) {
                    // An enum without an override returns its constant name from toString, so
                    // "kew_garden_hills" resolves to KEW_GARDEN_HILLS here.
                    if (text.equalsIgnoreCase(b.toString())) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    public enum EruvStatus {
        NA("N/A"),
        NOT_CHECKED("Not checked"),
        OK("OK"),
        BROKEN("Broken");

        String text;

        EruvStatus(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public static EruvStatus fromString(String text) {
            if (text != null) {
                for (EruvStatus b : EruvStatus.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }

        public static EruvStatus fromSource(String text) {
            if (text != null) {
                for (EruvStatus b : EruvStatus.values()) {
                    if (text.equalsIgnoreCase(b.toString())) {
                        return b;
                    }
                }
            }
            return null;
        }
    }
}
