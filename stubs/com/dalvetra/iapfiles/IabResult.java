// Stand-in for the in-app billing helper's IabResult (com.dalvetra.iapfiles, the app's copy of
// Google's Play billing sample helper): the outcome of a billing call. Plain own code.
package com.dalvetra.iapfiles;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// The message is kept as given; the sample's IabResult appends a description of the
		// response code to it.
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
