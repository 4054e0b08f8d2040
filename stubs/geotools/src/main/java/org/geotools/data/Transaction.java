package org.geotools.data;

/**
 * Stand-in for the GeoTools type: only auto-commit, each writer saves on close.
 */
public class Transaction {
	public static final Transaction AUTO_COMMIT = new Transaction();
}
