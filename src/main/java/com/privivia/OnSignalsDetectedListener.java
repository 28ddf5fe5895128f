/*
 * Declares one callback, onWhistleDetected, for listeners to implement.
 */
package com.privivia;

public interface OnSignalsDetectedListener {

  public void onWhistleDetected();

}
