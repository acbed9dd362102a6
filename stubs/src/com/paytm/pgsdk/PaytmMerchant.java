// Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmMerchant (not served by any registry): the
// merchant's checksum generation and verification URLs. The stand-in never calls them.
package com.paytm.pgsdk;

public class PaytmMerchant {

	private final String checksumGenerationURL;
	private final String checksumVerificationURL;

	public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
		this.checksumGenerationURL = checksumGenerationURL;
		this.checksumVerificationURL = checksumVerificationURL;
	}
}
