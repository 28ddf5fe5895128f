/*
 * Stand-in for the ad service's AdRequest (no ad service is reached here): a request carries
 * nothing; Builder.build() makes one.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
