package org.springframework.social;

/**
 * Signals that a request failed because of a server error on the provider side.
 */
@SuppressWarnings("serial")
public class InternalServerErrorException extends ServerException {

	/**
	 * Construct an {@link InternalServerErrorException} with the given provider ID and
	 * error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider
	 */
	public InternalServerErrorException(String providerId, String message) {
		// The provider's message is passed on unchanged. A handler for ServerException catches
		// this too.
		super(providerId, message);
	}

}
