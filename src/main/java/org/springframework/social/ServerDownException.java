package org.springframework.social;

/**
 * Signals that a request failed because the provider’s server was down.
 */
@SuppressWarnings("serial")
public class ServerDownException extends ServerException {

	/**
	 * Construct a {@link ServerDownException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider
	 */
	public ServerDownException(String providerId, String message) {
		// The provider's message is passed on unchanged. A handler for ServerException catches
		// this too.
		super(providerId, message);
	}

}
