/*
 * Three choices for moving data: off, clipboard or http.
 */
package belvevan.components;

public enum DataTransferMethod {
	off, clipboard, http;
}
