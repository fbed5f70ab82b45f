package org.springframework.social;

/**
 * Signals that an API request failed because the authorization was rejected by the provider. A non-temporary
 * authorization was used as part of the request.
 */
@SuppressWarnings("serial")
public class RejectedAuthorizationException extends NotAuthorizedException {

	/**
	 * Construct a {@link RejectedAuthorizationException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider.
	 */
	public RejectedAuthorizationException(String providerId, String message) {
		// This is the parent of Expired, Invalid and Revoked authorization exceptions. Catching it
		// covers all three.
		super(providerId, message);
	}

}
