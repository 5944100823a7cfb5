// Stand-in for Adjust's AdjustSessionFailure.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
