// Stand-in for Adjust's AdjustAttribution.
package com.adjust.sdk;

public class AdjustAttribution {
}
