/*
 * Declares a class with no fields or methods, carrying no state.
 */
package net.cysalix.android.common.helper;

public class RequestStatus {
}
