/*
 * Signs and verifies admin login tokens with a single HMAC key built from jwt.secret.
 * LoginController calls createToken, and JwtInterceptor calls parseAdminId on each guarded
 * request.
 */
package com.miratia.szcp.config.jwt;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Issues and reads the admin login token (HS256, subject = admin id).
 */
@Component
public class JwtUtil {

    private final Key key;
    private final long expireMillis;

    public JwtUtil(@Value("${jwt.secret}") String secret, @Value("${jwt.expire-minutes}") long expireMinutes) {
        // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so the secret needs at least 32
        // bytes in UTF-8 or the bean fails to build.
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        // This converts minutes to milliseconds: 30 minutes gives 1,800,000. The multiplication is
        // done in long because expireMinutes is long.
        this.expireMillis = expireMinutes * 60_000;
    }

    public String createToken(Integer adminId) {
        Date now = new Date();
        // The expiry is the issue time plus expireMillis; parsing rejects the token once that
        // instant has passed.
        return Jwts.builder().setSubject(String.valueOf(adminId)).setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expireMillis)).signWith(key).compact();
    }

    /** The admin id in a valid token; throws JwtException (or IllegalArgumentException) otherwise. */
    public Integer parseAdminId(String token) {
        return Integer.valueOf(Jwts.parserBuilder().setSigningKey(key).build()
                .parseClaimsJws(token).getBody().getSubject());
    }
}
