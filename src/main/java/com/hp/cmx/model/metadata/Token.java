/*
 * Immutable token with a type, an id, a string form and an expiry date, created only through the
 * nested Builder. The builder allows one expiry choice: a fixed date, noExpiration, or expireAfter
 * relative to the current time. A second choice fails, and build fails if no choice was made.
 * Equality and hash code use the token id alone, so tokens with the same id but different strings
 * or expiries are equal.
 */
package com.hp.cmx.model.metadata;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class Token {

	private final TokenType tokenType;
	private final Id tokenId;
	private final String tokenString;
	private final Date expiryDate;
	
	/**
	 * The max expiry date should be below the JAVA limit.
	 * Currently it is set to Dec 31 9999 23:59:59, millisecond is ignored
	 */
	private static final Date TOKEN_MAX_EXPIRY_DATE;
	static {
		// Month 11 is December because Calendar months count from 0. The UTC zone makes the cap
		// the same instant whatever the JVM's default zone is.
		Calendar now = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		now.set(9999, 11, 31, 23, 59, 59);
		TOKEN_MAX_EXPIRY_DATE = now.getTime();
	}
    
	/**
	 * Takes the builder's fields by reference; build checks the expiry only after this constructor
	 * has run.
	 */
	private Token(Builder builder) {
		super();
		
		this.tokenType = builder.tokenType;
		this.tokenId = builder.tokenId;
		this.tokenString = builder.tokenAsString;
		this.expiryDate = builder.expiryDate;
	}

	public TokenType getTokenType() {
		return tokenType;
	}
	
	public Id getTokenId() {
		return tokenId;
	}

	public String getTokenAsString() {
		return tokenString;
	}
	
	public Date getExpiryDate() {
		// Returns a copy because Date is mutable; otherwise a caller could change this token's
		// expiry through the returned object.
		return new Date(expiryDate.getTime());
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (this.getClass() != other.getClass()) {
			return false;
		}
		Token otherToken = (Token) other;
		return Objects.equal(this.tokenId, otherToken.tokenId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(tokenId);
	}


	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("tokenId", tokenId)
				.add("tokenString", tokenString)
				.add("tokenType", tokenType)
				.add("expiry date", expiryDate)
				.toString();
	}
	
    public static final class Builder {
    	private TokenType tokenType;
    	private Id tokenId;
    	private String tokenAsString;
    	private Date expiryDate;
    	
    	/**
    	 * Takes all four fields, including the expiry. Because the expiry is then set, a later
    	 * expiryDate, noExpiration or expireAfter call on this builder fails its checkState.
    	 */
    	public Builder copyOf(Token token) {
    		this.tokenAsString = token.tokenString;
    		this.tokenId = token.tokenId;
    		this.expiryDate = token.expiryDate;
    		this.tokenType = token.tokenType;
    		return this;
    	}
    	
        public Builder tokenId(Id tokenId) {
            this.tokenId = tokenId;
            return this;
        }
        
        public Builder tokenType(TokenType tokenType) {
        	this.tokenType = tokenType;
        	return this;
        }
        
        public Builder tokenString(String tokenString) {
        	this.tokenAsString = tokenString ;
        	return this;
        }
        
        public Builder expiryDate(Date expirationDate) {
        	// Throws IllegalStateException if an expiry was already chosen, and
        	// NullPointerException from getTime for a null date. The copy keeps later changes the
        	// caller makes to its Date from reaching the token.
        	Preconditions.checkState(expiryDate == null, "expiry date already set");
        	this.expiryDate = new Date(expirationDate.getTime());
        	return this;
        }

        public Builder noExpiration() {
        	Preconditions.checkState(expiryDate == null, "expiry date already set");
        	// Uses the far-future cap from the static block rather than leaving the expiry null,
        	// which build would reject.
        	this.expiryDate = new Date(TOKEN_MAX_EXPIRY_DATE.getTime());
        	return this;
        }
        
        public Builder expireAfter(final TimeUnit timeUnit, final long amount) {
        	Preconditions.checkArgument(amount > 0, "expiry interval should be a positive value greater than zero");
        	Preconditions.checkState(expiryDate == null, "expiry date already set");
        	// The argument check runs before the state check, so a zero amount reports the
        	// interval error first. Example: TimeUnit.HOURS with amount 2 adds 7,200,000 ms to the
        	// current time.
        	this.expiryDate = new Date(new Date().getTime() + timeUnit.toMillis(amount));
        	return this;
        }
        
        public Token build() {
        	Token token =  new Token(this);
        	// The check runs after construction, so a builder with no expiry choice throws
        	// NullPointerException here and returns no token.
        	Preconditions.checkNotNull(token.expiryDate, "If token should not expire, explicitly set noExpiration");
        	return token;
        }
    }
}
