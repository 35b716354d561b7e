package unnamed;

/**
 * The body of a 401 whose token expired: the new token under data.session_token, the same shape as
 * the guest-login answer.
 */
public class SessionTokenResponse extends GuestLoginResponse {
}
