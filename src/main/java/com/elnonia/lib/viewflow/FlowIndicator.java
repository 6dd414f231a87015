/*
 * Indicator attached to a ViewFlow that also hears view switches and scroll offsets.
 */
package com.elnonia.lib.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
