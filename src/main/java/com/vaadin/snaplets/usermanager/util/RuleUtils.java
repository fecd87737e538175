/*
 * Converts a URL rule to a regular expression and back for a given RuleType. CONTAINS, ENDS_WITH
 * and STARTS_WITH wrap the text in literal quoting plus wildcards or anchors. REGEX and SIMPLE
 * pass it through unchanged. regexToRule strips the same wrappers.
 */
package com.vaadin.snaplets.usermanager.util;

import com.vaadin.snaplets.usermanager.model.RuleType;

public class RuleUtils {
    public static String ruleToRegex(String urlPattern, RuleType type) {
	// \Q...\E makes the pattern text match literally
	switch (type) {
	case CONTAINS:
	    // For example, "admin" becomes ".*\Qadmin\E.*", which matches any URL containing "admin".
	    return ".*\\Q" + urlPattern + "\\E.*";
	case ENDS_WITH:
	    return ".*\\Q" + urlPattern + "\\E$";
	case STARTS_WITH:
	    return "^\\Q" + urlPattern + "\\E.*";
	case REGEX:
	    return urlPattern;
	case SIMPLE:
	    return urlPattern;
	}

	// Reached only for a RuleType constant not listed above; a null type fails earlier, at the
	// switch.
	throw new IllegalStateException("Unspecified RuleType");
    }

    public static String regexToRule(String urlRegexPattern,
	    RuleType type) {
	switch (type) {
	case CONTAINS:
	    // String.replace removes every occurrence of these markers, not only the ones at the start
	    // and end.
	    return urlRegexPattern.replace(".*\\Q", "").replace("\\E.*", "");
	case ENDS_WITH:
	    return urlRegexPattern.replace(".*\\Q", "").replace("\\E$", "");
	case STARTS_WITH:
	    return urlRegexPattern.replace("^\\Q", "").replace("\\E.*", "");
	case REGEX:
	    return urlRegexPattern;
	case SIMPLE:
	    return urlRegexPattern;
	}

	throw new IllegalStateException("Unspecified RuleType");
    }
}
