package org.springframework.social;

/**
 * Signals that the number of calls to the API have exceeded the rate limit imposed by the provider.
 */
@SuppressWarnings("serial")
public class RateLimitExceededException extends ApiException {

	/**
	 * Construct a {@link RateLimitExceededException} with the given provider ID.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 */
	public RateLimitExceededException(String providerId) {
		// The message is fixed, and the provider ID is the only thing the caller gives.
		super(providerId, "The rate limit has been exceeded.");
	}

}
