package org.springframework.social;

/**
 * Signals that a resource sought by an API request was not found.
 */
@SuppressWarnings("serial")
public class ResourceNotFoundException extends ApiException {

	/**
	 * Construct a {@link ResourceNotFoundException} with the given provider ID and error message.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param message the error message returned from the provider.
	 */
	public ResourceNotFoundException(String providerId, String message) {
		// The provider's message is passed on unchanged, and the type alone marks the resource as
		// not found.
		super(providerId, message);
	}

}
