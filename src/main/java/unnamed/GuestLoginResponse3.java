package unnamed;

/**
 * The guest-login answer as the shape module names it; same JSON as GuestLoginResponse.
 */
public class GuestLoginResponse3 extends GuestLoginResponse {
}
