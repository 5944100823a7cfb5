// Stand-in for Adjust's AdjustEventSuccess.
package com.adjust.sdk;

public class AdjustEventSuccess {
}
