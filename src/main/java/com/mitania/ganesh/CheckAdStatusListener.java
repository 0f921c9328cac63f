/*
 * Callback reporting whether an ad was served, as a single success flag.
 */
package com.mitania.ganesh;

public interface CheckAdStatusListener {

	void adServed(boolean bSuccessful);
}
