// Stand-in for Adjust's AdjustSessionSuccess.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
