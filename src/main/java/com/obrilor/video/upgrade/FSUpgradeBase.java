package com.obrilor.video.upgrade;

/**
 * A one-shot migration run at start-up.
 */
public interface FSUpgradeBase {
	/**
	 * An unchecked exception thrown here stops the migrations after this one.
	 */
	void upgrade();
}
