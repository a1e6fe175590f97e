package com.renvebex.simpleluach.login;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the enum of password reset result codes.
 */
public class Responses {

	//enum for Password Reset results
	public enum PasswordResetEnum {
	    RESET_SUCCESS(0),
	    RESET_FAIL_NO_EMAIL(1),
	    RESET_FAIL_ERROR(2);


	    int num;
	    PasswordResetEnum(int num) {
	       this.num = num;
	    }

		//returns the integer representation of the enum. ie the number or key for retrieval.
	    public int showNum() {
	       return num;
	    }

		//returns a PasswordResetEnum object corresponding to the integer num
	    private static Map<Integer, PasswordResetEnum> map = new HashMap<Integer, PasswordResetEnum>();
	    static {
	        // Builds the reverse lookup from code to constant once, when the class loads.
	        for (PasswordResetEnum pre : PasswordResetEnum.values()) {
	            map.put(pre.num, pre);
	        }
	    }
	    /**
	     * Returns null for any code other than 0, 1 or 2. This overload takes an int, so it is
	     * separate from the generated valueOf(String).
	     */
	    public static PasswordResetEnum valueOf(int pre) {
	        return map.get(pre);
	    }

	}
}
