package unnamed;

/**
 * The guest-login answer as the font module names it; same JSON as GuestLoginResponse.
 */
public class GuestLoginResponse2 extends GuestLoginResponse {
}
