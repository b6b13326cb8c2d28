package com.hp.cmx.api.search;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ValidationException;

import javax.ws.rs.core.Response;

/**
 * Static helpers for parsing search query parameters, sorting, pagination
 * and wildcard handling.
 */
public final class QueryUtil {
	/**
	 * These delimiters are regular expressions. Each is a one-character class, so String.split
	 * treats the character literally.
	 */
	public static final String QUERY_DELIM = "[,]";
	public static final String NAME_VALUE_DELIM = "[:]";
	public static final String VALUE_DELIM = "[ ]";
	public static final String DB_WILDCARD = "%";
	public static final String DB_WILDCARD_DOUBLE = "%%";
	private static final int LIMIT_MAX = Integer.MAX_VALUE;
	private static final int SKIP_MIN = 0;

	/**
	 * Hide from plebs.
	 */
	private QueryUtil(){
	}

	
    /**
     * Parses the value, treating it as a partial match if it has no wildcards.
     * 
     * @param value
     * @return
     */
	public static String parseValue(String value) {
		return parseValue(value, true);
	}
	
	/**
	 * Parse the given value and handles the * and ? delimiters. If the value contains any of those
	 * characters, it will replace them with corresponding database search characters.
	 * If not and containsImplied is set, it will add % to the beginning and end of it.
	 * 
	 * @param value
	 *            The string value.
	 * @return
	 */
	public static String parseValue(String value, boolean containsImplied) {
		// Trimming comes before the wildcard check, so surrounding spaces never reach the pattern.
		// A null value fails here.
		value = value.trim();
		if (hasWildcard(value)) {
			// Explicit wildcards take precedence over the implied partial match: "ab*" becomes
			// "ab%", not "%ab*%".
			value = replaceWildcard(value);
		} 
		else if (containsImplied) {
			// With no wildcards, "abc" becomes "%abc%" and matches anywhere in the field.
			value = getPartialSearchString(value);
		}
		return value;
	}

	/**
	 * Get the trimmed value
	 * 
	 * @param value
	 *            string value
	 * @return string
	 */
	public static String getValue(String value) {
		return value.trim();
	}

	/**
	 * Checks if the number is positive.
	 * 
	 * @param num
	 *            The integer to be checked.
	 * @param query
	 *            the search query to be included in the exception. Nullable.
	 */
	public static void checkPositive(int num, String query) {
		// Zero passes. Only negative numbers are rejected.
		if (num < 0) {
			QueryUtil.invalidQueryParam(query);
		}
	}

	// -------------------------------------------------------
	// Methods for sorting and pagination
	// -------------------------------------------------------

	/**
	 * Gets the sort parameter. If empty or null is given, it will return the
	 * default value.
	 * 
	 * @param sort
	 *            string of field to be sorted on.
	 * @return string of field to be sorted on.
	 */
	public static String getSort(String sort, String defaultValue) {
		if (sort == null || sort.isEmpty()) {
			sort = defaultValue;
		} else {
			sort = sort.trim();
			// This drops the first and last character of the trimmed value, so "(+name)" becomes
			// "+name". The default value is returned as given.
			sort = sort.substring(1, sort.length() - 1);
		}
		return sort;
	}

	/**
	 * Gets the limit parameter. If empty or null is given, it will
	 * default to max limit value.
	 * 
	 * @param limit
	 *            string The limit value.
	 * @return integer The indexCount value.
	 */
	public static int getLimit(String limit) {
		int value;
		if (limit == null || limit.isEmpty()) {
			// A missing limit means no cap at all, which is Integer.MAX_VALUE.
			value = LIMIT_MAX;
		} else {
			// Non-numeric text throws NumberFormatException. A negative number is returned
			// unchecked.
			value = Integer.parseInt(limit);
		}

		return value;
	}

	/**
	 * Gets the skip parameter. If empty or null is given, it will
	 * default to minimum skip value.
	 * 
	 * @param skip
	 *            string value.
	 * @return integer value.
	 */
	public static int getSkip(String skip) {
		int value;
		if (skip == null || skip.isEmpty()) {
			value = SKIP_MIN;
		} else {
			// Non-numeric text throws NumberFormatException. A negative number is returned
			// unchecked.
			value = Integer.parseInt(skip);
		}

		return value;
	}

	/**
	 * Gets the realm parameter.
	 * 
	 * @param realm
	 *            string of realm
	 * 
	 * @return null if realm is null or empty, Id representation of realm
	 *         otherwise
	 */
	public static Id getRealm(String realm) {
		Id realmId = null;
		// An empty string is treated like null rather than parsed into an Id.
		if (realm != null && !realm.isEmpty()) {
			realmId = Id.fromString(realm);
		}
		return realmId;
	}
	

	/**
	 * Gets the role id parameter.
	 * 
	 * @param roleId
	 *            string value
	 * @return null if roleId is null or empty, Id representation of roleId
	 *         otherwise
	 */
	public static Id getRoleId(String roleId) {
		Id roleIdValue = null;
		if (roleId != null && !roleId.isEmpty()) {
			roleIdValue = Id.fromString(roleId);
		}
		return roleIdValue;
	}


	// -------------------------------------------------------
	// Methods for HPCMX specific operators
	// -------------------------------------------------------

	/**
	 * Finds wild cards.
	 * 
	 * @param value
	 *            The strang value.
	 * @return true if any wildcards are detected, false otherwise.
	 */
	public static boolean hasWildcard(String value) {
		// Only '*' and '?' count as wildcards.
		return value.indexOf("*") != -1
				|| value.indexOf("?") != -1;
	}

	/**
	 * Replaces the '*' and '?' with their corresponding matching symbols in the
	 * database.
	 * 
	 * @param value
	 *            The string value.
	 * @return
	 */
	public static String replaceWildcard(String value) {
		// TODO: escape any `%` and `_` char before converting `*` and `?`.
		return value.replace('*', '%').replace('?', '_');
	}

	/**
	 * Returns a partial string that will be used in a database search query by
	 * adding a wildcard delimiter to the beginning and end of the given value.
	 * 
	 * @param value
	 *            The string value
	 * @return
	 */
	public static String getPartialSearchString(String value) {
		return DB_WILDCARD + value + DB_WILDCARD;
	}

	/**
	 * Throws an error if the length is less than 2.
	 * 
	 * @param length
	 *            The integer value
	 * @param query
	 *            the original query string that fails length check. Must not be null.
	 */
	public static void validateQuery(int length, String query) { 
		// Lengths 0 and 1 are rejected, and 2 or more pass.
		if (length < 2) {
			QueryUtil.invalidQueryParam(query);
		}
	}

	/**
	 * Throws a ValidationException with a bad request status and the
	 * relevant query details.
	 * 
	 * @param query
	 *            the search query to be included in the exception
	 */
	// TODO: check caller to see if the thrown exception will be handled
	public static void invalidQueryParam(String query) {
		// This always throws, so code after a call to it never runs. The void return type hides
		// this from the compiler.
		throw new ValidationException(CoreMessageCode.InvalidQueryParam,
				new String[] { query }, Response.Status.BAD_REQUEST);
	}
}
