/*
 * Stand-in for the AdMob SDK's SimpleAdListener (an ad service, not rebuilt here): the listener
 * that AdView takes; no ad ever arrives, so nothing calls it.
 */
package com.admob.android.ads;

public class SimpleAdListener
{
}
