/*
 * Mutable record of one HTTP request: its URL, method, status, content type, start and end time
 * text, and byte counts, copied field by field into queues and JSON.
 */
package com.sybenex.crashreport.Net;

public class NCCRSocketStatistics {

	public String url;
	public String httpMethod;
	public int httpStatusCode;
	public String responseContentType;
	public String requestStartTime;
	public String responseEndTime;
	public long dataInBytes;
	public long dataOutBytes;
	
	@Override 
	public String toString() {
		// Byte counts print in the order in, then out, through %s.
		return String.format("\r\n[NCCR] Network Info[%s] %s|%d|%s|%s|%s| [%s/%s] bytes(In/Out voulume)", this.url, this.httpMethod, this.httpStatusCode, this.responseContentType, this.requestStartTime, this.responseEndTime, this.dataInBytes, this.dataOutBytes);
	}
	
}
