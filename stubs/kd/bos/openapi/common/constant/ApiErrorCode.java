// Platform stand-in: the open API's error codes.
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    Data_NotFound("404"),
    Data_Invalid("400");

    private final String statusCode;

    ApiErrorCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
