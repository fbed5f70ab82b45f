package org.springframework.social;

/**
 * Signals that an API request failed due to the request not having been authorized, or more accurately, not having been
 * authenticated.
 *
 * May be a sub-type of {@link RejectedAuthorizationException}.
 */
@SuppressWarnings("serial")
public class NotAuthorizedException extends ApiException {

	/**
	 * Construct a {@link NotAuthorizedException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider.
	 */
	public NotAuthorizedException(String providerId, String message) {
		// This is the parent of RejectedAuthorizationException and MissingAuthorizationException,
		// so catching it covers both and their subtypes.
		super(providerId, message);
	}

}
