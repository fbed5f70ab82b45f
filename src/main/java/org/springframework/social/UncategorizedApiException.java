package org.springframework.social;

/**
 * Generic API exception for reporting uncategorized API errors.
 */
@SuppressWarnings("serial")
public class UncategorizedApiException extends ApiException {

	/**
	 * Construct an {@link UncategorizedApiException} with the given provider ID, error message, and root cause.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider.
	 * @param cause the root cause.
	 */
	public UncategorizedApiException(String providerId, String message, Throwable cause) {
		// This keeps the root cause for chaining, so the original failure stays visible in stack
		// traces.
		super(providerId, message, cause);
	}

}
