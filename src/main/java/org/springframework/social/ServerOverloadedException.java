package org.springframework.social;

/**
 * Signals that a request failed because the provider’s server is overloaded.
 */
@SuppressWarnings("serial")
public class ServerOverloadedException extends ServerException {

	/**
	 * Construct a {@link ServerOverloadedException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider
	 */
	public ServerOverloadedException(String providerId, String message) {
		// The provider's message is passed on unchanged. A handler for ServerException catches
		// this too.
		super(providerId, message);
	}

}
