// Stand-in for the Chartboost Android SDK's ChartboostDelegate (ad event callbacks). Plain own
// code: the app overrides none of its methods and the stand-in never reports ad events, so it
// declares none.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
