// Stands in for the MobFox ad service, which is not available here: no ad is ever served.
package com.adsdk.sdk;

public class Ad
{
}
