/*
 * Groups two result enums: plain outcome labels, and password-reset results with int codes that
 * map back to constants.
 */
package common.constants;

import java.util.HashMap;
import java.util.Map;

public class Responses {

    public enum ErrorTypes {
        AUTHENTICATION_ERROR,
        DATABASE_ERROR,
        NOT_PAID,
        SUCCESS

    }
    public enum PasswordResetEnum{
        RESET_SUCCESS(0),
        RESET_FAIL_NO_EMAIL(1),
        RESET_FAIL_ERROR(2);

        private static Map<Integer, PasswordResetEnum> map = new HashMap<Integer, PasswordResetEnum>();
        int num;

        static{
            for(PasswordResetEnum pre : PasswordResetEnum.values()){
                map.put(pre.num, pre);
            }
        }

        PasswordResetEnum(int num) {
            this.num = num;
        }

        public int showNum() {
            return this.num;
        }

        /**
         * Overloads the generated valueOf(String); valueOf(1) gives RESET_FAIL_NO_EMAIL, and an
         * unmapped code such as 5 gives null.
         */
        public static PasswordResetEnum valueOf(int num) {
            return map.get(num);
        }
    }
}
