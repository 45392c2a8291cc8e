/*
 * Stand-in for the Tencent qcloud player SDK's UiChangeInterface (a renderer this machine can't
 * run): VideoRootFrame calls OnChange after it toggles full screen.
 */
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
	void OnChange();
}
