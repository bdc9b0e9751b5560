// Part of the Robolectric host: lets android.widget.TabHost run its real code.
package com.drabeto.relev.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tab specs in a list and add no tab indicator
 * views, so MainActivity2's tab buttons would not exist. These shadows take their place and implement
 * nothing: every call goes to the framework's code, as on a phone. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
