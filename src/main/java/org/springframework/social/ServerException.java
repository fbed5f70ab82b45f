package org.springframework.social;

/**
 * Signals that a request failed because of a server error on the provider side.
 */
@SuppressWarnings("serial")
public class ServerException extends ApiException {

	/**
	 * Constructs a {@link ServerException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider
	 */
	public ServerException(String providerId, String message) {
		// This is the parent of InternalServerError, ServerDown and ServerOverloaded exceptions,
		// so one handler covers all three.
		super(providerId, message);
	}

}
