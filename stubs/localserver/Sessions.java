/*
 * Local stand-in for the app's content server: guest sessions. doLoginForGuest issues a token;
 * later calls must carry it as "Authorization: Bearer <token>". A token lives for the session
 * lifetime (ttl); an unknown or expired token is answered with 401 and a fresh token, a token
 * whose session was cleared with 440 and its user id.
 */
package localserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Sessions {

    static final class Session {
        final String token;
        final int userId;
        final long expiresAt;
        volatile boolean cleared;

        Session(String token, int userId, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();
    private volatile long ttlMillis;

    Sessions(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    void setTtlMillis(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    Session issue() {
        return issue(nextUserId.getAndIncrement());
    }

    /** A new token for an existing user (the 401 answer keeps the caller's user when known). */
    Session issue(int userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        Session s = new Session(sb.toString(), userId, System.currentTimeMillis() + ttlMillis);
        byToken.put(s.token, s);
        return s;
    }

    Session find(String token) {
        return token == null ? null : byToken.get(token);
    }

    static boolean expired(Session s) {
        return System.currentTimeMillis() >= s.expiresAt;
    }

    /** Ends a session at once: its token now gets 401 (expired). Returns false for an unknown token. */
    boolean expire(String token) {
        Session s = find(token);
        if (s == null) {
            return false;
        }
        byToken.put(token, new Session(token, s.userId, 0));
        return true;
    }

    /** Marks a session cleared on the server: its token now gets 440. Returns false for an unknown token. */
    boolean clear(String token) {
        Session s = find(token);
        if (s == null) {
            return false;
        }
        s.cleared = true;
        return true;
    }
}
