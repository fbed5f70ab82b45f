package org.springframework.social;

/**
 * Signals that an API operation was not allowed because the API’s authorization is missing.
 */
@SuppressWarnings("serial")
public class MissingAuthorizationException extends NotAuthorizedException {

	/**
	 * Construct an {@link MissingAuthorizationException} with the given provider ID.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 */
	public MissingAuthorizationException(String providerId) {
		// This extends NotAuthorizedException directly, so RejectedAuthorizationException handlers
		// do not catch it. The message is fixed.
		super(providerId, "Authorization is required for the operation, but the API binding was created without authorization.");
	}

}
