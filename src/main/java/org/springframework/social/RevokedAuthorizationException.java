package org.springframework.social;

/**
 * Signals that an API operation was not allowed because the API’s authorization has been revoked.
 */
@SuppressWarnings("serial")
public class RevokedAuthorizationException extends RejectedAuthorizationException {

	/**
	 * Construct a {@link RevokedAuthorizationException} with the given provider ID.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 */
	public RevokedAuthorizationException(String providerId) {
		// With no reason given, the message ends in "Reason: Unknown".
		this(providerId, "Unknown");
	}

	/**
	 * Construct a {@link RevokedAuthorizationException} with the given provider ID and reason for revocation.
	 * @param providerId the ID of the provider from which the exception originated (e.g., "twitter").
	 * @param reason the reason the access was revoked.
	 */
	public RevokedAuthorizationException(String providerId, String reason) {
		// The reason is appended to a fixed prefix. A null reason shows up as "Reason: null"
		// through string concatenation.
		super(providerId, "The authorization has been revoked. Reason: " + reason);
	}

}
