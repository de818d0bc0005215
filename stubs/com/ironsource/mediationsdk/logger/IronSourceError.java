/* Stand-in for the IronSource SDK's IronSourceError. */
package com.ironsource.mediationsdk.logger;

/**
 * Only a message is kept; the SDK's error also carries an error code.
 */
public class IronSourceError {
    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
