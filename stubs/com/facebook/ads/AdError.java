// Stand-in for Audience Network's AdError: the type of the error callback's argument (no errors
// are reported, since no ad is requested).
package com.facebook.ads;

/**
 * Has no getErrorCode or getErrorMessage, unlike Audience Network's AdError.
 */
public class AdError {
}
