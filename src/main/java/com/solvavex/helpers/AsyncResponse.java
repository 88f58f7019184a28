/*
 * Empty base class extended by response types such as OutdatedResponse.
 */
package com.solvavex.helpers;

public class AsyncResponse {
}
