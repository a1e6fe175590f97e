/*
 * Lists subscription types with their text codes, resolves strings to them, and gives the number
 * of days each type is valid for.
 */
package common.constants;

public class SubscriptionTypeClass {

    public enum SubscriptionType {

        WEEK("subweekly"),
        MONTH("submonthly"),
        YEAR("subyearly"),
        WEEK_NEW("subweekly_new"),
        MONTH_NEW("submonthly_new"),
        YEAR_NEW("subyearly_new"),
        YEAR_2017("subyearly_2017"),
        YEAR_NO_ADS("subyearly_no_ads"),
        FOREVER("forever");

        String text;
        SubscriptionType(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        /**
         * Matches the constant name, while fromString below matches the text code, so "year_new"
         * and "subyearly_new" both reach YEAR_NEW through different methods.
         */
        public static SubscriptionType fromSource(String text) {
            if (text != null) {
                for (SubscriptionType b : SubscriptionType.values()) {
                    if (text.equalsIgnoreCase(b.toString())) {
                        return b;
                    }
                }
            }
            return null;
        }

        public static SubscriptionType fromString(String text) {
            if (text != null) {
                for (SubscriptionType b : SubscriptionType.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }



    /**
     * Returns the length in days of the fixed-term types, for example MONTH gives 31; a null type
     * throws NullPointerException at the switch.
     */
    public static int getValidityDays(SubscriptionType type) {
        switch (type) {
            case WEEK:return 7;
            case MONTH:return 31;
            case YEAR:return 365;
            case YEAR_NO_ADS:return 365;
            // These return 0, the same value FOREVER reaches through the final return since it has
            // no case.
            case WEEK_NEW:return 0;
            case MONTH_NEW:return 0;
            case YEAR_NEW:return 0;
            case YEAR_2017:return 0;

        }
        return 0;
    }
}
