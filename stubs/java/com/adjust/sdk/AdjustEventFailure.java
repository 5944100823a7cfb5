// Stand-in for Adjust's AdjustEventFailure.
package com.adjust.sdk;

public class AdjustEventFailure {
}
