package org.springframework.social;

/**
 * Signals that an API operation was not allowed because the API’s authorization has expired.
 */
@SuppressWarnings("serial")
public class ExpiredAuthorizationException extends RejectedAuthorizationException {

	/**
	 * Construct an {@link ExpiredAuthorizationException} with the given provider ID.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 */
	public ExpiredAuthorizationException(String providerId) {
		// The message is always the same, and only the provider ID changes. It is caught by
		// handlers for RejectedAuthorizationException.
		super(providerId, "The authorization has expired.");
	}

}
