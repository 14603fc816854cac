/*
 * Stand-in for the ad service's request: the ad service is not rebuilt here, and no request is
 * ever sent.
 */
package com.google.ads;

public class AdRequest {
}
