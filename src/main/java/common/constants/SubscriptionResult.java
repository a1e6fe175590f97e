/*
 * Carries an ErrorTypes outcome with a message; both fields stay null until set.
 */
package common.constants;

import common.constants.Responses.ErrorTypes;

public class SubscriptionResult {

    private ErrorTypes errorTypes;
    private String message;

    public ErrorTypes getErrorTypes() {
        return errorTypes;
    }

    public void setErrorTypes(ErrorTypes errorTypes) {
        this.errorTypes = errorTypes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
