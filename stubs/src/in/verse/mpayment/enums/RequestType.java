// Stand-in for the iPayy SDK's in.verse.mpayment.enums.RequestType (not served by any registry): the kind
// of payment request a result belongs to.
package in.verse.mpayment.enums;

public enum RequestType {
	NEW_PAYMENT
}
