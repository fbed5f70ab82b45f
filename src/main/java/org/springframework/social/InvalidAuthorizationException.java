package org.springframework.social;

/**
 * Signals that an API operation was not allowed because the API’s authorization was deemed invalid.
 */
@SuppressWarnings("serial")
public class InvalidAuthorizationException extends RejectedAuthorizationException {

	/**
	 * Constructs an {@link InvalidAuthorizationException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider.
	 */
	public InvalidAuthorizationException(String providerId, String message) {
		// This is a subtype of RejectedAuthorizationException, so handlers for that type or
		// NotAuthorizedException catch it.
		super(providerId, message);
	}

}
