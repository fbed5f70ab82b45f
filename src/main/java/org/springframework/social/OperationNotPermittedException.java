package org.springframework.social;

/**
 * Signals that an API request failed due to the request not being permitted. The request is authenticated but not authorized.
 */
@SuppressWarnings("serial")
public class OperationNotPermittedException extends ApiException {

	/**
	 * Construct an {@link OperationNotPermittedException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider.
	 */
	public OperationNotPermittedException(String providerId, String message) {
		// This sits beside NotAuthorizedException under ApiException, so NotAuthorizedException
		// handlers do not catch it.
		super(providerId, message);
	}

}
