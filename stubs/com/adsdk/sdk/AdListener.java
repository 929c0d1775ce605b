// Stands in for the MobFox ad service, which is not available here: no ad is ever served.
package com.adsdk.sdk;

public interface AdListener
{
	public void adClicked();

	public void adClosed(Ad ad, boolean completed);

	public void adLoadSucceeded(Ad ad);

	public void adShown(Ad ad, boolean succeeded);

	public void noAdFound();
}
